package com.welmerex.kcool.reading.fragment;

import android.support.v4.app.Fragment;

/**
 * 阅读目录页（目录、书签、批注）共同的基类
 */
public class BaseFragment extends Fragment {
}
