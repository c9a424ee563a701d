package com.dorrinor.android;

public final class R {
  private R() {}

  public static final class attr {
    public static final int coordinatorLayoutStyle = 2130968715;
    public static final int font = 2130968803;
    public static final int fontProviderAuthority = 2130968805;
    public static final int fontProviderCerts = 2130968806;
    public static final int fontProviderFetchStrategy = 2130968807;
    public static final int fontProviderFetchTimeout = 2130968808;
    public static final int fontProviderPackage = 2130968809;
    public static final int fontProviderQuery = 2130968810;
    public static final int fontStyle = 2130968811;
    public static final int fontWeight = 2130968812;
    public static final int keylines = 2130968852;
    public static final int layout_anchor = 2130968856;
    public static final int layout_anchorGravity = 2130968857;
    public static final int layout_behavior = 2130968858;
    public static final int layout_dodgeInsetEdges = 2130968902;
    public static final int layout_insetEdge = 2130968915;
    public static final int layout_keyline = 2130968916;
    public static final int statusBarBackground = 2130969160;
    public static final int dorriNor_itemHeight = 2130969271;
    public static final int dorriNor_itemWidth = 2130969272;

    private attr() {}
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;

    private bool() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 2131099904;
    public static final int notification_icon_bg_color = 2131099905;
    public static final int notification_material_background_media_default_color = 2131099906;
    public static final int primary_text_default_material_dark = 2131099940;
    public static final int ripple_material_light = 2131099951;
    public static final int secondary_text_default_material_dark = 2131099952;
    public static final int secondary_text_default_material_light = 2131099953;

    private color() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 2131231937;
    public static final int notification_bg = 2131231938;
    public static final int notification_bg_low = 2131231939;
    public static final int notification_bg_low_normal = 2131231940;
    public static final int notification_bg_low_pressed = 2131231941;
    public static final int notification_bg_normal = 2131231942;
    public static final int notification_bg_normal_pressed = 2131231943;
    public static final int notification_icon_background = 2131231944;
    public static final int notification_template_icon_bg = 2131231945;
    public static final int notification_template_icon_low_bg = 2131231946;
    public static final int notification_tile_bg = 2131231947;
    public static final int notify_panel_notification_icon_bg = 2131231948;

    private drawable() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131165274;
    public static final int compat_button_inset_vertical_material = 2131165275;
    public static final int compat_button_padding_horizontal_material = 2131165276;
    public static final int compat_button_padding_vertical_material = 2131165277;
    public static final int compat_control_corner_material = 2131165278;
    public static final int notification_action_icon_size = 2131165360;
    public static final int notification_action_text_size = 2131165361;
    public static final int notification_big_circle_margin = 2131165362;
    public static final int notification_content_margin_start = 2131165363;
    public static final int notification_large_icon_height = 2131165364;
    public static final int notification_large_icon_width = 2131165365;
    public static final int notification_main_column_padding_top = 2131165366;
    public static final int notification_media_narrow_margin = 2131165367;
    public static final int notification_right_icon_size = 2131165368;
    public static final int notification_right_side_padding_top = 2131165369;
    public static final int notification_small_icon_background_padding = 2131165370;
    public static final int notification_small_icon_size_as_large = 2131165371;
    public static final int notification_subtext_size = 2131165372;
    public static final int notification_top_pad = 2131165373;
    public static final int notification_top_pad_large_text = 2131165374;

    private dimen() {}
  }

  public static final class id {
    public static final int action0 = 2131296300;
    public static final int action_container = 2131296308;
    public static final int action_divider = 2131296310;
    public static final int action_image = 2131296311;
    public static final int action_text = 2131296317;
    public static final int actions = 2131296319;
    public static final int async = 2131296359;
    public static final int blocking = 2131296379;
    public static final int bottom = 2131296384;
    public static final int cancel_action = 2131296469;
    public static final int chronometer = 2131296501;
    public static final int end = 2131296594;
    public static final int end_padder = 2131296595;
    public static final int forever = 2131296672;
    public static final int icon = 2131296709;
    public static final int icon_group = 2131296710;
    public static final int info = 2131296768;
    public static final int italic = 2131296778;
    public static final int left = 2131296960;
    public static final int line1 = 2131296991;
    public static final int line3 = 2131296993;
    public static final int media_actions = 2131297227;
    public static final int none = 2131297277;
    public static final int normal = 2131297278;
    public static final int notification_background = 2131297281;
    public static final int notification_main_column = 2131297282;
    public static final int notification_main_column_container = 2131297283;
    public static final int right = 2131297472;
    public static final int right_icon = 2131297474;
    public static final int right_side = 2131297477;
    public static final int start = 2131297663;
    public static final int status_bar_latest_event_content = 2131297666;
    public static final int tag_transition_group = 2131297707;
    public static final int text = 2131297710;
    public static final int text2 = 2131297711;
    public static final int time = 2131297757;
    public static final int title = 2131297762;
    public static final int top = 2131297782;

    private id() {}
  }

  public static final class integer {
    public static final int cancel_button_image_alpha = 2131361797;
    public static final int status_bar_notification_info_maxnum = 2131361803;

    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 2131427916;
    public static final int notification_action_tombstone = 2131427917;
    public static final int notification_media_action = 2131427918;
    public static final int notification_media_cancel_action = 2131427919;
    public static final int notification_template_big_media = 2131427920;
    public static final int notification_template_big_media_custom = 2131427921;
    public static final int notification_template_big_media_narrow = 2131427922;
    public static final int notification_template_big_media_narrow_custom = 2131427923;
    public static final int notification_template_custom_big = 2131427924;
    public static final int notification_template_icon_group = 2131427925;
    public static final int notification_template_lines_media = 2131427926;
    public static final int notification_template_media = 2131427927;
    public static final int notification_template_media_custom = 2131427928;
    public static final int notification_template_part_chronometer = 2131427929;
    public static final int notification_template_part_time = 2131427930;

    private layout() {}
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131690338;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131755290;
    public static final int TextAppearance_Compat_Notification_Info = 2131755291;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131755292;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131755293;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755294;
    public static final int TextAppearance_Compat_Notification_Media = 2131755295;
    public static final int TextAppearance_Compat_Notification_Time = 2131755296;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131755297;
    public static final int TextAppearance_Compat_Notification_Title = 2131755298;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131755299;
    public static final int Widget_Compat_NotificationActionContainer = 2131755419;
    public static final int Widget_Compat_NotificationActionText = 2131755420;
    public static final int Widget_Support_CoordinatorLayout = 2131755432;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CoordinatorLayout = { 2130968852, 2130969160 };
    /**
     * @attr ref R.styleable#CoordinatorLayout_keylines
     */
    public static final int CoordinatorLayout_keylines = 0;
    /**
     * @attr ref R.styleable#CoordinatorLayout_statusBarBackground
     */
    public static final int CoordinatorLayout_statusBarBackground = 1;
    public static final int[] CoordinatorLayout_Layout = { 16842931, 2130968856, 2130968857,
            2130968858, 2130968902, 2130968915, 2130968916 };
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#layout_gravity}
     * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     */
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;
    public static final int[] FontFamily = { 2130968805, 2130968806,
            2130968807, 2130968808, 2130968809, 2130968810 };
    /**
     * @attr ref R.styleable#FontFamily_fontProviderAuthority
     */
    public static final int FontFamily_fontProviderAuthority = 0;
    /**
     * @attr ref R.styleable#FontFamily_fontProviderCerts
     */
    public static final int FontFamily_fontProviderCerts = 1;
    /**
     * @attr ref R.styleable#FontFamily_fontProviderFetchStrategy
     */
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    /**
     * @attr ref R.styleable#FontFamily_fontProviderFetchTimeout
     */
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    /**
     * @attr ref R.styleable#FontFamily_fontProviderPackage
     */
    public static final int FontFamily_fontProviderPackage = 4;
    /**
     * @attr ref R.styleable#FontFamily_fontProviderQuery
     */
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095,
            2130968803, 2130968811, 2130968812 };
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#font}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;
    public static final int[] DorriNor = { 2130969271, 2130969272 };
    public static final int DorriNor_dorriNor_itemHeight = 0;
    public static final int DorriNor_dorriNor_itemWidth = 1;

    private styleable() {}
  }
}
