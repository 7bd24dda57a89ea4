package com.alvetro.progressbar.vertical;

public final class R {
  public static final class attr {
    public static final int VerticalProgressBarStyle = 0x7f040002;
    public static final int v_progress_current = 0x7f04033b;
    public static final int v_progress_max = 0x7f04033c;
    public static final int v_progress_rect_radius_x = 0x7f04033d;
    public static final int v_progress_rect_radius_y = 0x7f04033e;
    public static final int v_progress_text_color = 0x7f04033f;
    public static final int v_progress_text_offset = 0x7f040340;
    public static final int v_progress_text_size = 0x7f040341;
    public static final int v_progress_text_visibility = 0x7f040342;
    public static final int v_progress_vacant_bar_height = 0x7f040343;
    public static final int v_progress_vacant_color = 0x7f040344;
    public static final int v_progress_vertical_progress_bar_height = 0x7f040345;
    public static final int v_progress_vertical_progress_color = 0x7f040346;
  }
  public static final class id {
    public static final int invisible = 0x7f090399;
    public static final int visible = 0x7f0908cf;
  }
  public static final class style {
    public static final int VerProgressBar_Default = 0x7f100187;
  }
  public static final class styleable {
    public static final int[] Themes = { 0x7f040002, 0x7f04024d };
    public static final int Themes_VerticalProgressBarStyle = 0;
    public static final int Themes_numberProgressBarStyle = 1;
    public static final int[] VerticalProgressBar = { 0x7f04033b, 0x7f04033c, 0x7f04033d, 0x7f04033e, 0x7f04033f, 0x7f040340, 0x7f040341, 0x7f040342, 0x7f040343, 0x7f040344, 0x7f040345, 0x7f040346 };
    public static final int VerticalProgressBar_v_progress_current = 0;
    public static final int VerticalProgressBar_v_progress_max = 1;
    public static final int VerticalProgressBar_v_progress_rect_radius_x = 2;
    public static final int VerticalProgressBar_v_progress_rect_radius_y = 3;
    public static final int VerticalProgressBar_v_progress_text_color = 4;
    public static final int VerticalProgressBar_v_progress_text_offset = 5;
    public static final int VerticalProgressBar_v_progress_text_size = 6;
    public static final int VerticalProgressBar_v_progress_text_visibility = 7;
    public static final int VerticalProgressBar_v_progress_vacant_bar_height = 8;
    public static final int VerticalProgressBar_v_progress_vacant_color = 9;
    public static final int VerticalProgressBar_v_progress_vertical_progress_bar_height = 10;
    public static final int VerticalProgressBar_v_progress_vertical_progress_color = 11;
  }
}
