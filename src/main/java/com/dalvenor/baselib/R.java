package com.dalvenor.baselib;

public final class R {

    public static final class anim {
        public static final int base_dialog_in = 2130968576;
        public static final int base_dialog_out = 2130968577;
        public static final int dialog_enter = 2130968579;
        public static final int dialog_exit = 2130968580;
        public static final int ripple_in = 2130968593;
        public static final int ripple_out = 2130968594;
        public static final int spinner = 2130968599;
    }

    public static final class attr {
        public static final int auto_select_effect = 2130771975;
        public static final int gravity = 2130771977;
        public static final int max_select = 2130771976;
        public static final int pb_colorComplete = 2130771982;
        public static final int pb_colorError = 2130771983;
        public static final int pb_colorNormal = 2130771985;
        public static final int pb_colorPressed = 2130771984;
        public static final int pb_colorProgress = 2130771981;
        public static final int pb_cornerRadius = 2130771986;
        public static final int pb_textComplete = 2130771979;
        public static final int pb_textError = 2130771980;
        public static final int pb_textProgress = 2130771978;
        public static final int rb_color = 2130771968;
        public static final int rb_duration = 2130771971;
        public static final int rb_radius = 2130771970;
        public static final int rb_rippleAmount = 2130771972;
        public static final int rb_scale = 2130771973;
        public static final int rb_strokeWidth = 2130771969;
        public static final int rb_type = 2130771974;
    }

    public static final class color {
        public static final int aliceblue = 2131165240;
        public static final int antiquewhite = 2131165230;
        public static final int aqua = 2131165326;
        public static final int aquamarine = 2131165295;
        public static final int azure = 2131165238;
        public static final int beige = 2131165235;
        public static final int bisque = 2131165209;
        public static final int black = 2131165341;
        public static final int blanchedalmond = 2131165206;
        public static final int blue = 2131165337;
        public static final int blue_pressed = 2131165184;
        public static final int blue_normal = 2131165185;
        public static final int blueviolet = 2131165287;
        public static final int brown = 2131165276;
        public static final int burlywood = 2131165248;
        public static final int cadetblue = 2131165309;
        public static final int chartreuse = 2131165296;
        public static final int chocolate = 2131165259;
        public static final int coral = 2131165219;
        public static final int cornflowerblue = 2131165308;
        public static final int cornsilk = 2131165202;
        public static final int crimson = 2131165251;
        public static final int cyan = 2131165327;
        public static final int darkblue = 2131165339;
        public static final int darkcyan = 2131165333;
        public static final int darkgoldenrod = 2131165267;
        public static final int darkgray = 2131165274;
        public static final int darkgreen = 2131165336;
        public static final int darkgrey = 2131165275;
        public static final int darkkhaki = 2131165264;
        public static final int darkmagenta = 2131165285;
        public static final int darkolivegreen = 2131165310;
        public static final int darkorange = 2131165218;
        public static final int darkorchid = 2131165278;
        public static final int darkred = 2131165286;
        public static final int darksalmon = 2131165245;
        public static final int darkseagreen = 2131165283;
        public static final int darkslateblue = 2131165313;
        public static final int darkslategray = 2131165319;
        public static final int darkslategrey = 2131165320;
        public static final int darkturquoise = 2131165331;
        public static final int darkviolet = 2131165280;
        public static final int deeppink = 2131165223;
        public static final int deepskyblue = 2131165332;
        public static final int dimgray = 2131165305;
        public static final int dimgrey = 2131165306;
        public static final int dodgerblue = 2131165324;
        public static final int firebrick = 2131165268;
        public static final int floralwhite = 2131165200;
        public static final int forestgreen = 2131165322;
        public static final int fuchsia = 2131165224;
        public static final int gainsboro = 2131165250;
        public static final int ghostwhite = 2131165232;
        public static final int gold = 2131165213;
        public static final int goldenrod = 2131165253;
        public static final int gray = 2131165290;
        public static final int green = 2131165335;
        public static final int green_complete = 2131165186;
        public static final int greenyellow = 2131165272;
        public static final int grey = 2131165291;
        public static final int holo_blue_bright = 2131165189;
        public static final int holo_green_light = 2131165190;
        public static final int holo_orange_light = 2131165191;
        public static final int holo_red_light = 2131165192;
        public static final int honeydew = 2131165239;
        public static final int hotpink = 2131165220;
        public static final int indianred = 2131165261;
        public static final int indigo = 2131165311;
        public static final int ivory = 2131165196;
        public static final int khaki = 2131165241;
        public static final int lavender = 2131165246;
        public static final int lavenderblush = 2131165204;
        public static final int lawngreen = 2131165297;
        public static final int lemonchiffon = 2131165201;
        public static final int lightblue = 2131165273;
        public static final int lightcoral = 2131165242;
        public static final int lightcyan = 2131165247;
        public static final int lightgoldenrodyellow = 2131165228;
        public static final int lightgray = 2131165256;
        public static final int lightgreen = 2131165282;
        public static final int lightgrey = 2131165257;
        public static final int lightpink = 2131165215;
        public static final int lightsalmon = 2131165217;
        public static final int lightseagreen = 2131165323;
        public static final int lightskyblue = 2131165288;
        public static final int lightslategray = 2131165299;
        public static final int lightslategrey = 2131165300;
        public static final int lightsteelblue = 2131165270;
        public static final int lightyellow = 2131165197;
        public static final int lime = 2131165329;
        public static final int limegreen = 2131165318;
        public static final int linen = 2131165229;
        public static final int magenta = 2131165225;
        public static final int maroon = 2131165294;
        public static final int mediumaquamarine = 2131165307;
        public static final int mediumblue = 2131165338;
        public static final int mediumorchid = 2131165266;
        public static final int mediumpurple = 2131165281;
        public static final int mediumseagreen = 2131165317;
        public static final int mediumslateblue = 2131165298;
        public static final int mediumspringgreen = 2131165330;
        public static final int mediumturquoise = 2131165312;
        public static final int mediumvioletred = 2131165262;
        public static final int midnightblue = 2131165325;
        public static final int mintcream = 2131165233;
        public static final int mistyrose = 2131165207;
        public static final int moccasin = 2131165210;
        public static final int navajowhite = 2131165211;
        public static final int navy = 2131165340;
        public static final int oldlace = 2131165227;
        public static final int olive = 2131165292;
        public static final int olivedrab = 2131165303;
        public static final int orange = 2131165216;
        public static final int orangered = 2131165222;
        public static final int orchid = 2131165254;
        public static final int palegoldenrod = 2131165243;
        public static final int palegreen = 2131165279;
        public static final int paleturquoise = 2131165271;
        public static final int palevioletred = 2131165252;
        public static final int papayawhip = 2131165205;
        public static final int peachpuff = 2131165212;
        public static final int peru = 2131165260;
        public static final int pink = 2131165214;
        public static final int plum = 2131165249;
        public static final int powderblue = 2131165269;
        public static final int province_line_border = 2131165194;
        public static final int purple = 2131165293;
        public static final int purple_progress = 2131165187;
        public static final int red = 2131165226;
        public static final int red_error = 2131165188;
        public static final int rippelColor = 2131165193;
        public static final int rosybrown = 2131165265;
        public static final int royalblue = 2131165315;
        public static final int saddlebrown = 2131165284;
        public static final int salmon = 2131165231;
        public static final int sandybrown = 2131165237;
        public static final int seagreen = 2131165321;
        public static final int seashell = 2131165203;
        public static final int sienna = 2131165277;
        public static final int silver = 2131165263;
        public static final int skyblue = 2131165289;
        public static final int slateblue = 2131165304;
        public static final int slategray = 2131165301;
        public static final int slategrey = 2131165302;
        public static final int snow = 2131165199;
        public static final int springgreen = 2131165328;
        public static final int steelblue = 2131165314;
        public static final int tan = 2131165258;
        public static final int teal = 2131165334;
        public static final int text_color = 2131165208;
        public static final int thistle = 2131165255;
        public static final int tomato = 2131165221;
        public static final int transparent = 2131165342;
        public static final int turquoise = 2131165316;
        public static final int violet = 2131165244;
        public static final int wheat = 2131165236;
        public static final int white = 2131165195;
        public static final int whitesmoke = 2131165234;
        public static final int yellow = 2131165198;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
        public static final int footer_height = 2131230727;
        public static final int footer_padding = 2131230728;
        public static final int header_height = 2131230726;
        public static final int layer_padding = 2131230723;
        public static final int corner_radius = 2131230722;
        public static final int rippleStrokeWidth = 2131230724;
        public static final int rippleRadius = 2131230725;
    }

    public static final class drawable {
        public static final int arrow_down = 2130837508;
        public static final int arrow_up = 2130837510;
        public static final int corner_common_border_gray = 2130837601;
        public static final int ic_launcher = 2130837935;
        public static final int progress_hud_bg = 2130838039;
        public static final int rect_complete = 2130838060;
        public static final int rect_error = 2130838061;
        public static final int rect_normal = 2130838062;
        public static final int rect_pressed = 2130838063;
        public static final int rect_progress = 2130838064;
        public static final int spinner_0 = 2130838092;
        public static final int spinner_1 = 2130838093;
        public static final int spinner_10 = 2130838094;
        public static final int spinner_11 = 2130838095;
        public static final int spinner_2 = 2130838096;
        public static final int spinner_3 = 2130838097;
        public static final int spinner_4 = 2130838098;
        public static final int spinner_5 = 2130838099;
        public static final int spinner_6 = 2130838100;
        public static final int spinner_7 = 2130838101;
        public static final int spinner_8 = 2130838102;
        public static final int spinner_9 = 2130838103;
        public static final int wheel_bg = 2130838170;
        public static final int wheel_val = 2130838171;
    }

    public static final class id {
        public static final int action_settings = 2131100377;
        public static final int center = 2131099651;
        public static final int content = 2131100040;
        public static final int elv = 2131099663;
        public static final int fillRipple = 2131099648;
        public static final int footer_arrow = 2131100363;
        public static final int footer_hint_text = 2131100362;
        public static final int footer_progressbar = 2131100361;
        public static final int header_arrow = 2131100369;
        public static final int header_content = 2131100364;
        public static final int header_hint_text = 2131100366;
        public static final int header_hint_time = 2131100367;
        public static final int header_progressbar = 2131100368;
        public static final int header_text_layout = 2131100365;
        public static final int id_city = 2131100042;
        public static final int id_district = 2131100043;
        public static final int id_province = 2131100041;
        public static final int left = 2131099650;
        public static final int message = 2131100080;
        public static final int negative_btn = 2131100044;
        public static final int positive_btn = 2131100045;
        public static final int province_edit = 2131100039;
        public static final int right = 2131099652;
        public static final int spinnerImageView = 2131100324;
        public static final int strokeRipple = 2131099649;
        public static final int tv = 2131100008;
        public static final int tv_cancel = 2131100034;
        public static final int tv_exit = 2131100035;
        public static final int v_line = 2131100007;
    }

    public static final class layout {
        public static final int ac_dialog_home = 2130903040;
        public static final int activity_main = 2130903062;
        public static final int ad_dialog_home = 2130903100;
        public static final int dialog_custom_base = 2130903108;
        public static final int dialog_province_layout = 2130903110;
        public static final int progress_hud = 2130903247;
        public static final int vw_footer = 2130903261;
        public static final int vw_header = 2130903262;
    }

    public static final class menu {
        public static final int main = 2131558405;
    }

    public static final class string {
        public static final int action_settings = 2131296267;
        public static final int app_name = 2131296266;
        public static final int define_processbutton = 2131296256;
        public static final int hello_world = 2131296268;
        public static final int library_processbutton_author = 2131296257;
        public static final int library_processbutton_authorWebsite = 2131296258;
        public static final int library_processbutton_isOpenSource = 2131296264;
        public static final int library_processbutton_libraryDescription = 2131296260;
        public static final int library_processbutton_libraryName = 2131296259;
        public static final int library_processbutton_libraryVersion = 2131296261;
        public static final int library_processbutton_libraryWebsite = 2131296262;
        public static final int library_processbutton_licenseId = 2131296263;
        public static final int library_processbutton_repositoryLink = 2131296265;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int ProgressHUD = 2131361802;
        public static final int loading_small = 2131361801;
        public static final int myDialogAnim = 2131361794;
        public static final int sdw_79351b = 2131361798;
        public static final int sdw_white = 2131361797;
        public static final int text_15_666666_sdw = 2131361800;
        public static final int text_15_ffffff_sdw = 2131361799;
        public static final int text_16_666666 = 2131361796;
        public static final int text_18_ffffff = 2131361795;
    }

    public static final class styleable {
        public static final int FlatButton_pb_colorNormal = 1;
        public static final int FlatButton_pb_colorPressed = 0;
        public static final int FlatButton_pb_cornerRadius = 2;
        public static final int[] FlatButton = {R.attr.pb_colorPressed, R.attr.pb_colorNormal, R.attr.pb_cornerRadius};
        public static final int RippleBackground_rb_color = 0;
        public static final int RippleBackground_rb_duration = 3;
        public static final int RippleBackground_rb_radius = 2;
        public static final int RippleBackground_rb_rippleAmount = 4;
        public static final int RippleBackground_rb_scale = 5;
        public static final int RippleBackground_rb_strokeWidth = 1;
        public static final int RippleBackground_rb_type = 6;
        public static final int[] RippleBackground = {R.attr.rb_color, R.attr.rb_strokeWidth, R.attr.rb_radius, R.attr.rb_duration, R.attr.rb_rippleAmount, R.attr.rb_scale, R.attr.rb_type};
        public static final int ProcessButton_pb_colorComplete = 4;
        public static final int ProcessButton_pb_colorError = 5;
        public static final int ProcessButton_pb_colorProgress = 3;
        public static final int ProcessButton_pb_textComplete = 1;
        public static final int ProcessButton_pb_textError = 2;
        public static final int ProcessButton_pb_textProgress = 0;
        public static final int[] ProcessButton = {R.attr.pb_textProgress, R.attr.pb_textComplete, R.attr.pb_textError, R.attr.pb_colorProgress, R.attr.pb_colorComplete, R.attr.pb_colorError};
        public static final int TagFlowLayout_auto_select_effect = 0;
        public static final int TagFlowLayout_max_select = 1;
        public static final int TagFlowLayout_gravity = 2;
        public static final int[] TagFlowLayout = {R.attr.auto_select_effect, R.attr.max_select, R.attr.gravity};
    }
}
