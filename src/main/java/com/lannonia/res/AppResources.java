/*
 * Holds fixed integer identifiers in two nested holder classes: Drawable, with names for
 * backgrounds, icons, selectors and notification images, and Shader, with paired vertex and
 * fragment names. Every member is a public static final int set from a literal, so each is a
 * compile-time constant that Java copies into any class reading it. Changing a value here has no
 * effect on already compiled callers until they are rebuilt. Nothing is computed or stored at run
 * time, and there are no methods, so no call order applies.
 */
package com.lannonia.res;

/**
 * Final, so it cannot be subclassed; its only members are the two nested classes, and callers
 * reach values as AppResources.Drawable.x or AppResources.Shader.x.
 */
public final class AppResources {
  /**
   * Within Drawable the values ascend in declaration order but are not one unbroken run: they form
   * four consecutive blocks separated by gaps, so a neighbour's value plus one is not always the
   * next declared value.
   */
  public static final class Drawable {
    /**
     * First of 83 consecutive values: abc_ab_share_pack_mtrl_alpha is 2131230745 and each
     * following abc_ constant adds one, ending with abc_vector_test at 2131230827, which is 82
     * steps later.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230745;
    
    public static final int abc_action_bar_item_background_material = 2131230746;
    
    public static final int abc_btn_borderless_material = 2131230747;
    
    public static final int abc_btn_check_material = 2131230748;
    
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230749;
    
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230750;
    
    public static final int abc_btn_colored_material = 2131230751;
    
    public static final int abc_btn_default_mtrl_shape = 2131230752;
    
    public static final int abc_btn_radio_material = 2131230753;
    
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230754;
    
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230755;
    
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230756;
    
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230757;
    
    public static final int abc_cab_background_internal_bg = 2131230758;
    
    public static final int abc_cab_background_top_material = 2131230759;
    
    public static final int abc_cab_background_top_mtrl_alpha = 2131230760;
    
    public static final int abc_control_background_material = 2131230761;
    
    public static final int abc_dialog_material_background = 2131230762;
    
    public static final int abc_edit_text_material = 2131230763;
    
    public static final int abc_ic_ab_back_material = 2131230764;
    
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230765;
    
    public static final int abc_ic_clear_material = 2131230766;
    
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230767;
    
    public static final int abc_ic_go_search_api_material = 2131230768;
    
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230769;
    
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230770;
    
    public static final int abc_ic_menu_overflow_material = 2131230771;
    
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230772;
    
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230773;
    
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230774;
    
    public static final int abc_ic_search_api_material = 2131230775;
    
    public static final int abc_ic_star_black_16dp = 2131230776;
    
    public static final int abc_ic_star_black_36dp = 2131230777;
    
    public static final int abc_ic_star_black_48dp = 2131230778;
    
    public static final int abc_ic_star_half_black_16dp = 2131230779;
    
    public static final int abc_ic_star_half_black_36dp = 2131230780;
    
    public static final int abc_ic_star_half_black_48dp = 2131230781;
    
    public static final int abc_ic_voice_search_api_material = 2131230782;
    
    public static final int abc_item_background_holo_dark = 2131230783;
    
    public static final int abc_item_background_holo_light = 2131230784;
    
    public static final int abc_list_divider_mtrl_alpha = 2131230785;
    
    public static final int abc_list_focused_holo = 2131230786;
    
    public static final int abc_list_longpressed_holo = 2131230787;
    
    public static final int abc_list_pressed_holo_dark = 2131230788;
    
    public static final int abc_list_pressed_holo_light = 2131230789;
    
    public static final int abc_list_selector_background_transition_holo_dark = 2131230790;
    
    public static final int abc_list_selector_background_transition_holo_light = 2131230791;
    
    public static final int abc_list_selector_disabled_holo_dark = 2131230792;
    
    public static final int abc_list_selector_disabled_holo_light = 2131230793;
    
    public static final int abc_list_selector_holo_dark = 2131230794;
    
    public static final int abc_list_selector_holo_light = 2131230795;
    
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230796;
    
    public static final int abc_popup_background_mtrl_mult = 2131230797;
    
    public static final int abc_ratingbar_indicator_material = 2131230798;
    
    public static final int abc_ratingbar_material = 2131230799;
    
    public static final int abc_ratingbar_small_material = 2131230800;
    
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230801;
    
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230802;
    
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230803;
    
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230804;
    
    public static final int abc_scrubber_track_mtrl_alpha = 2131230805;
    
    public static final int abc_seekbar_thumb_material = 2131230806;
    
    public static final int abc_seekbar_tick_mark_material = 2131230807;
    
    public static final int abc_seekbar_track_material = 2131230808;
    
    public static final int abc_spinner_mtrl_am_alpha = 2131230809;
    
    public static final int abc_spinner_textfield_background_material = 2131230810;
    
    public static final int abc_switch_thumb_material = 2131230811;
    
    public static final int abc_switch_track_mtrl_alpha = 2131230812;
    
    public static final int abc_tab_indicator_material = 2131230813;
    
    public static final int abc_tab_indicator_mtrl_alpha = 2131230814;
    
    public static final int abc_text_cursor_material = 2131230815;
    
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230816;
    
    public static final int abc_text_select_handle_left_mtrl_light = 2131230817;
    
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230818;
    
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230819;
    
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230820;
    
    public static final int abc_text_select_handle_right_mtrl_light = 2131230821;
    
    public static final int abc_textfield_activated_mtrl_alpha = 2131230822;
    
    public static final int abc_textfield_default_mtrl_alpha = 2131230823;
    
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230824;
    
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230825;
    
    public static final int abc_textfield_search_material = 2131230826;
    
    /**
     * Last value of the first block; the next constant, mask010, jumps from 2131230827 to
     * 2131231146, a gap of 319.
     */
    public static final int abc_vector_test = 2131230827;
    
    /**
     * mask010 and mask101 form a two-value block, 2131231146 and 2131231147.
     */
    public static final int mask010 = 2131231146;
    
    public static final int mask101 = 2131231147;
    
    /**
     * Starts a twelve-value block running from 2131231171 here to 2131231182 at
     * notify_panel_notification_icon_bg; the step up from mask101 at 2131231147 is 24.
     */
    public static final int notification_action_background = 2131231171;
    
    public static final int notification_bg = 2131231172;
    
    public static final int notification_bg_low = 2131231173;
    
    public static final int notification_bg_low_normal = 2131231174;
    
    public static final int notification_bg_low_pressed = 2131231175;
    
    public static final int notification_bg_normal = 2131231176;
    
    public static final int notification_bg_normal_pressed = 2131231177;
    
    public static final int notification_icon_background = 2131231178;
    
    public static final int notification_template_icon_bg = 2131231179;
    
    public static final int notification_template_icon_low_bg = 2131231180;
    
    public static final int notification_tile_bg = 2131231181;
    
    public static final int notify_panel_notification_icon_bg = 2131231182;
    
    /**
     * tooltip_frame_dark and tooltip_frame_light close Drawable with 2131231383 and 2131231384,
     * which is 201 above the notification block's last value of 2131231182.
     */
    public static final int tooltip_frame_dark = 2131231383;
    
    public static final int tooltip_frame_light = 2131231384;
    
  }
  
  /**
   * Ten consecutive values from 2131623936 to 2131623945, all above every Drawable value, so the
   * two groups never overlap.
   */
  public static final class Shader {
    /**
     * The five fragment_ names come first, in the same suffix order as the five vertex_ names, so
     * each fragment_ value is exactly five below its vertex_ partner: fragment_shader_mask
     * 2131623939 pairs with vertex_shader_mask 2131623944.
     */
    public static final int fragment_shader = 2131623936;
    
    public static final int fragment_shader_alpha = 2131623937;
    
    public static final int fragment_shader_lrc = 2131623938;
    
    public static final int fragment_shader_mask = 2131623939;
    
    public static final int fragment_shader_yuv = 2131623940;
    
    /**
     * vertex_shader at 2131623941 begins the second half of the Shader block and matches
     * fragment_shader at 2131623936, which is five lower.
     */
    public static final int vertex_shader = 2131623941;
    
    public static final int vertex_shader_alpha = 2131623942;
    
    public static final int vertex_shader_lrc = 2131623943;
    
    public static final int vertex_shader_mask = 2131623944;
    
    public static final int vertex_shader_yuv = 2131623945;
    
  }
}
