package com.welmerex.kcool;

public final class R {

    public static final class string {
        public static final int xlistview_header_hint_loading = 2131166213;
        public static final int xlistview_header_hint_normal = 2131166211;
        public static final int xlistview_header_hint_ready = 2131166212;
        public static final int xlistview_header_last_time = 2131166214;
        public static final int yes=2131165491;
        public static final int xlistview_footer_hint_ready=2131166216;
    }
    
    public static final class style {
        public static final int AnimBottom=2131558416;
        public static final int AnimTop = 2131558417;
        public static final int AnimationFilterPop=2131558414;
        public static final int AnimationPreview=2131558415;
        public static final int AppBaseTheme=2131558400;
        public static final int AppTheme=2131558401;
        public static final int BottomMenuAnimation=2131558403;
        public static final int CheckboxTheme=2131558411;
        public static final int CustomCirclePageIndicator=2131558424;
        public static final int DialogStyleBottom=2131558412;
        public static final int MMTheme_Basic=2131558413;
        public static final int NoTitleBar_CustomBackground=2131558404;
        public static final int NotBagTitDialogTheme=2131558419;
        public static final int StyledIndicators=2131558423;
        public static final int TextViewStyleLeft=2131558426;
        public static final int TextViewStyleRight=2131558427;
        public static final int Theme_UMDefault=2131558438;
        public static final int Theme_UMDialog=2131558437;
        public static final int TreeNodeStyleCustom=2131558402;
        public static final int Widget=2131558421;
        public static final int Widget_GifView=2131558428;
        public static final int Widget_IconPageIndicator=2131558422;
        public static final int dialog=2131558410;
        public static final int dialog1=2131558409;
        public static final int kcool_customcheckbox_theme=2131558407;
        public static final int kcool_publish_discuss_opt_text=2131558406;
        public static final int kcool_widget_edit_text_style=2131558408;
        public static final int loading_dialog=2131558425;
        public static final int rb__style=2131558420;
        public static final int selectphotostyle=2131558405;
        public static final int table_heard=2131558418;
        public static final int umeng_socialize_action_bar_item_im=2131558430;
        public static final int umeng_socialize_action_bar_item_tv=2131558431;
        public static final int umeng_socialize_action_bar_itemlayout=2131558429;
        public static final int umeng_socialize_dialog_anim_fade=2131558435;
        public static final int umeng_socialize_dialog_animations=2131558434;
        public static final int umeng_socialize_divider=2131558439;
        public static final int umeng_socialize_edit_padding=2131558441;
        public static final int umeng_socialize_list_item=2131558440;
        public static final int umeng_socialize_popup_dialog=2131558433;
        public static final int umeng_socialize_popup_dialog_anim=2131558432;
        public static final int umeng_socialize_shareboard_animation=2131558436;
    }
    
    public static final class styleable {
        public static final int[] CircleFlowIndicator = new int[] { 2130771999, 2130772000,2130772001, 2130772002, 2130772003, 2130772004,2130772005, 2130772006,2130772007 };
        public static final int CircleFlowIndicator_activeColor = 0;
        public static final int CircleFlowIndicator_activeRadius = 8;
        public static final int CircleFlowIndicator_activeType = 6;
        public static final int CircleFlowIndicator_centered = 3;
        public static final int CircleFlowIndicator_circleSeparation = 7;
        public static final int CircleFlowIndicator_fadeOut = 4;
        public static final int CircleFlowIndicator_inactiveColor = 1;
        public static final int CircleFlowIndicator_inactiveType = 5;
        public static final int CircleFlowIndicator_radius = 2;
        public static final int[] CirclePageIndicator = new int[] { 16842948, 16842964, 2130772002,2130772017, 2130772019, 2130772020, 2130772021,2130772022 ,2130772023};
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2,
            CirclePageIndicator_fillColor = 4, CirclePageIndicator_pageColor = 5,
            CirclePageIndicator_circleRadius = 6; public static final int CirclePageIndicator_snap = 7; public static final int CirclePageIndicator_strokeColor = 8;
        public static final int CirclePageIndicator_strokeWidth = 3; public static final int[] LinePageIndicator = new int[] {
                16842964, 2130772002, 2130772016,
                2130772017, 2130772018, 2130772024,
                2130772025 } ; public static final int LinePageIndicator_android_background = 0; public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_gapWidth = 6; public static final int LinePageIndicator_lineWidth = 5;
        public static final int LinePageIndicator_selectedColor = 2; public static final int LinePageIndicator_strokeWidth = 3;

        public static final int LinePageIndicator_unselectedColor = 4; public static final int[] TitlePageIndicator = new int[] {
                16842901, 16842904,
                16842964, 2130772016, 2130772026,
                2130772027, 2130772028,
                2130772029, 2130772030,
                2130772031, 2130772032,
                2130772033, 2130772034, 2130772035,
                2130772036 } ; public static final int TitlePageIndicator_android_background = 2; public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_textSize = 0; public static final int TitlePageIndicator_clipPadding = 4;
        public static final int[] UnderlinePageIndicator = new int[] {
                16842964, 2130772016, 2130772037,
                2130772038, 2130772039 } ; public static final int UnderlinePageIndicator_android_background = 0; public static final int UnderlinePageIndicator_fadeDelay = 3; public static final int UnderlinePageIndicator_fadeLength = 4;
        public static final int UnderlinePageIndicator_fades = 2;
        public static final int UnderlinePageIndicator_selectedColor = 1;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_selectedColor = 3;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;
        public static final int[] ViewFlow = new int[] { 2130772008 };
        public static final int ViewFlow_sidebuffer = 0;
        public static final int[] ViewPagerIndicator = new int[] {
                2130772010,
                2130772011, 2130772012,
                2130772013, 2130772014,
                2130772015 };
        public static final int ViewPagerIndicator_CirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_IconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_LinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_TabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_TitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_UnderlinePageIndicatorStyle = 5;
        public static final int[] custom_attr = new int[] {2130771988, 2130771989, 2130771990,
            2130771991,2130771992,2130771993,2130771994};
        public static final int custom_attr_id = 6;
        public static final int custom_attr_checked = 3;
        public static final int custom_attr_checkedBg = 4;
        public static final int custom_attr_text = 0;
        public static final int custom_attr_textColorR = 2;
        public static final int custom_attr_textSizeR = 1;
        public static final int custom_attr_unCheckedBg = 5;
        
        
        public static final int[] ConvenientBanner={2130772009};
        public static final int ConvenientBanner_canLoop=0;
            
            
        public static final int[] RoundProgressBar = { 2130771968, 2130771969,  
            2130771970, 2130771971, 2130771972,  
            2130771973, 2130771974, 2130771975 };
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth = 2;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_textSize = 4;
        
        public static final int[] PathMenuView = new int[]{2130771976};
            public static final int PathMenuView_position = 0;
            
            
            public static final int[] JPWheelView=new int[]{2130771977,2130771978,2130771979,
                2130771980,2130771981,2130771982,2130771983,2130771984,2130771985,
                2130771986,2130771987};
            public static final int JPWheelView_normalTextColor=0;
            public static final int JPWheelView_normalTextSize=1;
            public static final int JPWheelView_selectedTextColor=2;
            public static final int JPWheelView_selectedTextSize=3;
            public static final int JPWheelView_unitHight=4;
            public static final int JPWheelView_itemNumber=5;
            public static final int JPWheelView_lineColor=6;
            public static final int JPWheelView_lineHeight=7;
            public static final int JPWheelView_maskHight=8;
            public static final int JPWheelView_noEmpty=9;
            public static final int JPWheelView_isEnable=10;
        
        
        public static final int[] RoundMenu={2130772103,2130772104,2130772105,2130772106,
            2130772107,2130772108};
        public static final int RoundMenu_location=0;
        public static final int RoundMenu_circleradius=1;
        public static final int RoundMenu_paddingTop=2;
        public static final int RoundMenu_paddingBottom=3;
        public static final int RoundMenu_paddingLeft=4;
        public static final int RoundMenu_paddingRight=5;
        
        public static final int[] LineMenu={2130772100,2130772101,2130772102};
        public static final int LineMenu_direction=0;
        public static final int LineMenu_menupostion=1;
        public static final int LineMenu_interval=2;
        
        
        public static final int[] RoundAngleImageView={2130771997,2130771998};
        public static final int RoundAngleImageView_roundAngleWidth=0;
        public static final int RoundAngleImageView_roundAngleHeight=1;
        
        
        public static final int[] CircleIndicator = new int[] { 2130772040, 2130772041,
            2130772042, 2130772043, 2130772044,
            2130772045, 2130772046,
            2130772047, 2130772048 };
        public static final int CircleIndicator_ci_animator = 3;
        public static final int CircleIndicator_ci_animator_reverse = 4;
        public static final int CircleIndicator_ci_drawable = 5;
        public static final int CircleIndicator_ci_drawable_unselected = 6;
        public static final int CircleIndicator_ci_height = 1;
        public static final int CircleIndicator_ci_margin = 2;
        public static final int CircleIndicator_ci_width = 0;
        public static final int CircleIndicator_gravity = 8;
        public static final int CircleIndicator_orientation = 7;
        
        public static final int[] MultiColumnListView = {2130772111,2130772112,
                    2130772113,2130772114};
                public static final int MultiColumnListView_plaColumnNumber = 0;
                public static final int MultiColumnListView_plaLandscapeColumnNumber = 1;
                public static final int MultiColumnListView_plaColumnPaddingLeft = 2;
                public static final int MultiColumnListView_plaColumnPaddingRight = 3;
        
        
        public static final int[] ListView ={2130772203,2130772204,
                2130772205,2130772206,
                    2130772207,2130772208};
                public static final int ListView_dividerHeight =0;
                public static final int ListView_headerDividersEnabled =1;
                public static final int ListView_footerDividersEnabled =2;
                public static final int ListView_overScrollHeader =3;
                public static final int ListView_overScrollFooter= 4;
                public static final int ListView_plaContentBackground= 5;
                
                public static final int[] AbsListView = {2130772192,2130772193,
                    2130772194,2130772195,2130772196
                    ,2130772197,2130772198,2130772199,
                    2130772200,2130772201,2130772202};
                    public static final int AbsListView_listSelector =0;
                    public static final int AbsListView_drawSelectorOnTop =1;
                    public static final int AbsListView_stackFromBottom =2;
                    public static final int AbsListView_scrollingCache =3;
                    public static final int AbsListView_textFilterEnabled =4;
                    public static final int AbsListView_transcriptMode =5;
                    public static final int AbsListView_cacheColorHint =6;
                    public static final int AbsListView_fastScrollEnabled =7;
                    public static final int AbsListView_smoothScrollbar =8;
                    public static final int AbsListView_choiceMode =9;
                    public static final int AbsListView_fastScrollAlwaysVisible =10;
        
        public static final int[] CircleImageView = new int[] { 2130771995, 2130771996 };
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
        
        public static final int[] CustomTheme = new int[] { 2130772079 };
        public static final int CustomTheme_gifViewStyle = 0;
        
        public static final int[] ExpandableTextView = new int[] { 2130772072, 2130772073, 2130772074, 2130772075, 2130772076 };
        public static final int ExpandableTextView_animAlphaStart = 2;
        public static final int ExpandableTextView_animDuration = 1;
        public static final int ExpandableTextView_collapseDrawable = 4;
        public static final int ExpandableTextView_expandDrawable = 3;
        public static final int ExpandableTextView_maxCollapsedLines = 0;
        
        public static final int[] FloatingActionButton = new int[] { 2130772091, 2130772092, 2130772093, 2130772094 };
        public static final int FloatingActionButton_floatingActionButtonColor = 0;
        public static final int FloatingActionButton_floatingActionButtonImplicitElevation = 2;
        public static final int FloatingActionButton_floatingActionButtonShadow = 3;
        public static final int FloatingActionButton_floatingActionButtonSize = 1;
        
        public static final int[] GifView = new int[] { 2130772077, 2130772078 };
        public static final int GifView_gif = 0;
        public static final int GifView_paused = 1;
        
        public static final int[] PagerSlidingTabStrip = new int[] { 2130772054, 2130772055, 2130772056, 2130772057,
                2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065,
                2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071 };
        public static final int PagerSlidingTabStrip_pstsDividerColor = 4;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 6;
        public static final int PagerSlidingTabStrip_pstsDividerWidth = 5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 1;
        public static final int PagerSlidingTabStrip_pstsPaddingMiddle = 9;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 8;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 11;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 10;
        public static final int PagerSlidingTabStrip_pstsTabTextAllCaps = 15;
        public static final int PagerSlidingTabStrip_pstsTabTextAlpha = 16;
        public static final int PagerSlidingTabStrip_pstsTabTextColor = 13;
        public static final int PagerSlidingTabStrip_pstsTabTextFontFamily = 17;
        public static final int PagerSlidingTabStrip_pstsTabTextSize = 12;
        public static final int PagerSlidingTabStrip_pstsTabTextStyle = 14;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 2;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 3;
        
        public static final int[] PullToRefresh = new int[] { 2130772080, 2130772081, 2130772082, 2130772083 };
        public static final int PullToRefresh_adapterViewBackground = 0;
        public static final int PullToRefresh_headerBackground = 1;
        public static final int PullToRefresh_headerTextColor = 2;
        public static final int PullToRefresh_mode = 3;
        
        public static final int[] PullToRefreshView = new int[] { 2130772115, 2130772116, 2130772117, 2130772118, 2130772119 };
        public static final int PullToRefreshView_ptrArrowMarginRight = 2;
        public static final int PullToRefreshView_ptrHeight = 0;
        public static final int PullToRefreshView_ptrLastUpdateTextSize = 4;
        public static final int PullToRefreshView_ptrSpinnerMarginRight = 1;
        public static final int PullToRefreshView_ptrTextSize = 3;
        
        public static final int[] ReadMoreTextView = new int[] { 2130772049, 2130772050, 2130772051, 2130772052, 2130772053 };
        public static final int ReadMoreTextView_colorClickableText = 4;
        public static final int ReadMoreTextView_showTrimExpandedText = 3;
        public static final int ReadMoreTextView_trimCollapsedText = 1;
        public static final int ReadMoreTextView_trimExpandedText = 0;
        public static final int ReadMoreTextView_trimLength = 2;
        
        public static final int[] ShadowLayout = new int[] { 2130772095, 2130772096, 2130772097, 2130772098, 2130772099 };
        public static final int ShadowLayout_sl_cornerRadius = 0;
        public static final int ShadowLayout_sl_dx = 3;
        public static final int ShadowLayout_sl_dy = 4;
        public static final int ShadowLayout_sl_shadowColor = 2;
        public static final int ShadowLayout_sl_shadowRadius = 1;
        
        public static final int[] SlantedTextView = new int[] { 2130772084, 2130772085, 2130772086, 2130772087, 2130772088,
                2130772089, 2130772090 };
        public static final int SlantedTextView_slantedBackgroundColor = 1;
        public static final int SlantedTextView_slantedLength = 4;
        public static final int SlantedTextView_slantedMode = 6;
        public static final int SlantedTextView_slantedText = 2;
        public static final int SlantedTextView_slantedTextColor = 3;
        public static final int SlantedTextView_slantedTextSize = 0;
        public static final int SlantedTextView_slanted_point = 5;
        
        public static final int[] View = new int[] { 2130771994, 2130772105, 2130772106, 2130772107, 2130772108,
                2130772120, 2130772121, 2130772122, 2130772123, 2130772124, 2130772125, 2130772126, 2130772127,
                2130772128, 2130772129, 2130772130, 2130772131, 2130772132, 2130772133, 2130772134, 2130772135,
                2130772136, 2130772137, 2130772138, 2130772139, 2130772140, 2130772141, 2130772142, 2130772143,
                2130772144, 2130772145, 2130772146, 2130772147, 2130772148, 2130772149, 2130772150, 2130772151,
                2130772152, 2130772153, 2130772154, 2130772155, 2130772156, 2130772157, 2130772158, 2130772159,
                2130772160, 2130772161, 2130772162, 2130772163, 2130772164, 2130772165, 2130772166, 2130772167,
                2130772168, 2130772169, 2130772170, 2130772171, 2130772172, 2130772173, 2130772174, 2130772175,
                2130772176, 2130772177, 2130772178, 2130772179, 2130772180, 2130772181 };
        public static final int View_accessibilityFocusable = 66;
        public static final int View_alpha = 50;
        public static final int View_clickable = 36;
        public static final int View_contentDescription = 47;
        public static final int View_drawingCacheQuality = 40;
        public static final int View_duplicateParentState = 42;
        public static final int View_fadeScrollbars = 18;
        public static final int View_fadingEdge = 28;
        public static final int View_fadingEdgeLength = 30;
        public static final int View_filterTouchesWhenObscured = 39;
        public static final int View_fitsSystemWindows = 14;
        public static final int View_focusable = 11;
        public static final int View_focusableInTouchMode = 12;
        public static final int View_hapticFeedbackEnabled = 46;
        public static final int View_id = 0;
        public static final int View_importantForAccessibility = 65;
        public static final int View_isScrollContainer = 17;
        public static final int View_keepScreenOn = 41;
        public static final int View_layerType = 61;
        public static final int View_layoutDirection = 62;
        public static final int View_longClickable = 37;
        public static final int View_minHeight = 43;
        public static final int View_minWidth = 44;
        public static final int View_nextFocusDown = 34;
        public static final int View_nextFocusForward = 35;
        public static final int View_nextFocusLeft = 31;
        public static final int View_nextFocusRight = 32;
        public static final int View_nextFocusUp = 33;
        public static final int View_onClick = 48;
        public static final int View_overScrollMode = 49;
        public static final int View_padding = 8;
        public static final int View_paddingBottom = 2;
        public static final int View_paddingEnd = 10;
        public static final int View_paddingLeft = 3;
        public static final int View_paddingRight = 4;
        public static final int View_paddingStart = 9;
        public static final int View_paddingTop = 1;
        public static final int View_requiresFadingEdge = 29;
        public static final int View_rotation = 55;
        public static final int View_rotationX = 56;
        public static final int View_rotationY = 57;
        public static final int View_saveEnabled = 38;
        public static final int View_scaleX = 58;
        public static final int View_scaleY = 59;
        public static final int View_scrollX = 6;
        public static final int View_scrollY = 7;
        public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
        public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
        public static final int View_scrollbarDefaultDelayBeforeFade = 20;
        public static final int View_scrollbarFadeDuration = 19;
        public static final int View_scrollbarSize = 21;
        public static final int View_scrollbarStyle = 16;
        public static final int View_scrollbarThumbHorizontal = 22;
        public static final int View_scrollbarThumbVertical = 23;
        public static final int View_scrollbarTrackHorizontal = 24;
        public static final int View_scrollbarTrackVertical = 25;
        public static final int View_scrollbars = 15;
        public static final int View_soundEffectsEnabled = 45;
        public static final int View_tag = 5;
        public static final int View_textAlignment = 64;
        public static final int View_textDirection = 63;
        public static final int View_transformPivotX = 53;
        public static final int View_transformPivotY = 54;
        public static final int View_translationX = 51;
        public static final int View_translationY = 52;
        public static final int View_verticalScrollbarPosition = 60;
        public static final int View_visibility = 13;
        
        public static final int[] ViewGroup = new int[] { 2130772182, 2130772183, 2130772184, 2130772185, 2130772186,
                2130772187, 2130772188, 2130772189, 2130772190, 2130772191 };
        public static final int ViewGroup_addStatesFromChildren = 7;
        public static final int ViewGroup_alwaysDrawnWithCache = 6;
        public static final int ViewGroup_animateLayoutChanges = 0;
        public static final int ViewGroup_animationCache = 4;
        public static final int ViewGroup_clipChildren = 1;
        public static final int ViewGroup_clipToPadding = 2;
        public static final int ViewGroup_descendantFocusability = 8;
        public static final int ViewGroup_layoutAnimation = 3;
        public static final int ViewGroup_persistentDrawingCache = 5;
        public static final int ViewGroup_splitMotionEvents = 9;
        
    }
    
}
