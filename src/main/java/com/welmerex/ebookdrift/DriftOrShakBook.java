/*
 * Entry screen whose layout comes from inflate and whose two buttons are wired in init; one button
 * starts DriftEBookActivity and the other starts DriftEBookShake.
 */
package com.welmerex.ebookdrift;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.welmerex.kcool.R;

/**
 * 电子书漂流入口：选择漂书或摇书
 */
public class DriftOrShakBook extends EBookAnimShakeActivity implements View.OnClickListener {

	@Override
	public View inflate() {
		return LayoutInflater.from(this).inflate(R.layout.drift_or_shake_layout, null);
	}

	@Override
	public void init() {
		drift_title_back.setText("电子书漂流");
		findViewById(R.id.the_book).setOnClickListener(this);
		findViewById(R.id.shake_book).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.the_book) {
			startActivity(new Intent(this, DriftEBookActivity.class));
		} else {
			startActivity(new Intent(this, DriftEBookShake.class));
		}
	}
}
