package com.syritia.mypixslabapp;

public final class R {

    public static final class color {
        public static int InvertPremierColor = 2131099648;
        public static int MainTitleColor = 2131099649;
        public static int PremierColor = 2131099650;
        public static int SecondColor = 2131099651;
        public static int SpecialColor = 2131099652;
        public static int UnchangedColor_1 = 2131099653;
        public static int black = 2131099687;
        public static int white = 2131100403;

        private color() {
        }
    }

    public static final class drawable {
        public static int background_selection = 2131230843;
        public static int bg_splash_screen = 2131230844;
        public static int ic_baseline_canvas_settings = 2131230864;
        public static int ic_baseline_more_vert = 2131230865;
        public static int ic_both_mirror = 2131230866;
        public static int ic_draw_vector_circle_variant = 2131230877;
        public static int ic_draw_vector_ellipse = 2131230878;
        public static int ic_draw_vector_line = 2131230879;
        public static int ic_draw_vector_rectangle = 2131230880;
        public static int ic_draw_vector_square = 2131230881;
        public static int ic_horizontal_mirror = 2131230882;
        public static int ic_launcher_background = 2131230884;
        public static int ic_launcher_foreground = 2131230885;
        public static int ic_outline_info = 2131230893;
        public static int ic_outline_palette = 2131230894;
        public static int ic_round_add = 2131230897;
        public static int ic_round_animation = 2131230898;
        public static int ic_round_arrow_back = 2131230899;
        public static int ic_round_canvas_parameters = 2131230900;
        public static int ic_round_close = 2131230901;
        public static int ic_round_colors_palette = 2131230902;
        public static int ic_round_content_copy = 2131230903;
        public static int ic_round_delete = 2131230904;
        public static int ic_round_drag_handle = 2131230905;
        public static int ic_round_drag_indicator = 2131230906;
        public static int ic_round_eraser = 2131230907;
        public static int ic_round_export_share = 2131230908;
        public static int ic_round_eyedropper = 2131230909;
        public static int ic_round_file_download = 2131230910;
        public static int ic_round_fill_fold = 2131230911;
        public static int ic_round_flip = 2131230912;
        public static int ic_round_grid_on = 2131230913;
        public static int ic_round_layers = 2131230914;
        public static int ic_round_opacity = 2131230915;
        public static int ic_round_pause = 2131230916;
        public static int ic_round_pencil = 2131230917;
        public static int ic_round_play_arrow = 2131230918;
        public static int ic_round_redo = 2131230919;
        public static int ic_round_select_all = 2131230920;
        public static int ic_round_settings = 2131230921;
        public static int ic_round_swap_vert = 2131230922;
        public static int ic_round_tools_pointer_setting = 2131230923;
        public static int ic_round_true_check = 2131230924;
        public static int ic_round_undo = 2131230925;
        public static int ic_round_visibility = 2131230926;
        public static int ic_round_visibility_off = 2131230927;
        public static int ic_shape_outline = 2131230929;
        public static int ic_vertical_mirror = 2131230930;
        public static int rounded_palette_item = 2131231003;
        public static int selected_layer_background = 2131231004;
        public static int splash_background = 2131231005;
        public static int splash_screen_logo = 2131231006;
        public static int tabs_selection = 2131231007;
        public static int transparent_tile_background = 2131231014;
        public static int transparent_tiles = 2131231015;
        public static int unselected_layer_background = 2131231016;
        public static int welcom_folder = 2131231018;
        public static int welcome_hi = 2131231019;
        public static int welcome_picture = 2131231020;

        private drawable() {
        }
    }

    public static final class id {
        public static int Animation = 2131296257;
        public static int AnimationContainer = 2131296258;
        public static int AnimationTrack = 2131296259;
        public static int CanvasOptions = 2131296263;
        public static int ColorPicker = 2131296264;
        public static int CreateProject = 2131296265;
        public static int DragLayer = 2131296266;
        public static int Eraser = 2131296267;
        public static int EraserContainer = 2131296268;
        public static int Export = 2131296269;
        public static int EyeDrop = 2131296270;
        public static int EyeDropContainer = 2131296271;
        public static int FillFold = 2131296273;
        public static int FillFoldContainer = 2131296274;
        public static int FramePreview = 2131296275;
        public static int FrameSettingsContainer = 2131296276;
        public static int FramesList = 2131296277;
        public static int GoBackButton = 2131296278;
        public static int LayerPreview = 2131296279;
        public static int Layers = 2131296280;
        public static int LayersList = 2131296281;
        public static int Layers_Options = 2131296282;
        public static int MainFrameContainer = 2131296284;
        public static int MainLayerContainer = 2131296285;
        public static int Options = 2131296287;
        public static int OutlinePreview = 2131296288;
        public static int PaletteContainer = 2131296289;
        public static int PaletteView = 2131296290;
        public static int Pen = 2131296291;
        public static int PenContainer = 2131296292;
        public static int PenSize = 2131296293;
        public static int PenSizeTxt = 2131296294;
        public static int ProjectHeight = 2131296295;
        public static int ProjectName = 2131296296;
        public static int ProjectPalette = 2131296297;
        public static int ProjectPreview = 2131296298;
        public static int ProjectTitle = 2131296299;
        public static int ProjectWidth = 2131296300;
        public static int Selection = 2131296306;
        public static int SelectionContainer = 2131296307;
        public static int Shapes = 2131296308;
        public static int ShapesContainer = 2131296309;
        public static int TheBar = 2131296312;
        public static int TopBarOptions = 2131296313;
        public static int _ex = 2131296314;
        public static int addcoloritemView = 2131296373;
        public static int addgrid = 2131296374;
        public static int adjust_view = 2131296375;
        public static int both_mirror = 2131296406;
        public static int change = 2131296425;
        public static int circle = 2131296431;
        public static int close = 2131296437;
        public static int close_mirror = 2131296438;
        public static int color_container = 2131296446;
        public static int coloritemView = 2131296448;
        public static int coloritemViewSelector = 2131296449;
        public static int contact = 2131296456;
        public static int container = 2131296457;
        public static int create = 2131296467;
        public static int current_pallete = 2131296469;
        public static int dark_mode = 2131296476;
        public static int delete = 2131296484;
        public static int dragger = 2131296508;
        public static int drawing_camvas_container = 2131296509;
        public static int drawing_canvas = 2131296510;
        public static int duplicate = 2131296512;
        public static int ellipse = 2131296522;
        public static int export = 2131296532;
        public static int eye_drop = 2131296533;
        public static int frame_time = 2131296552;
        public static int gif = 2131296558;
        public static int header = 2131296567;
        public static int hide_layer = 2131296573;
        public static int hor_mirror = 2131296578;
        public static int hueSeekBar = 2131296582;
        public static int icon = 2131296585;
        public static int jpeg = 2131296601;
        public static int jpeg_card = 2131296602;
        public static int jpeg_color_view = 2131296603;
        public static int licenses = 2131296613;
        public static int lightnessSeekBar = 2131296616;
        public static int line = 2131296618;
        public static int looptime = 2131296625;
        public static int main_option = 2131296628;
        public static int mbtn = 2131296654;
        public static int mergedown = 2131296655;
        public static int mirror_mode_container = 2131296659;
        public static int mp4 = 2131296667;
        public static int mp4_card = 2131296668;
        public static int new_layer = 2131296703;
        public static int new_proj = 2131296704;
        public static int nexton = 2131296705;
        public static int num_pal = 2131296715;
        public static int opacity = 2131296719;
        public static int outlinecolor = 2131296721;
        public static int outlineseek = 2131296722;
        public static int pal_name = 2131296727;
        public static int pal_view = 2131296728;
        public static int pix_size = 2131296741;
        public static int pixel_art_preview = 2131296742;
        public static int pixel_perfect = 2131296743;
        public static int play_animation = 2131296745;
        public static int png = 2131296746;
        public static int prevon = 2131296751;
        public static int privacy_policy = 2131296752;
        public static int progB = 2131296753;
        public static int progH = 2131296754;
        public static int progS = 2131296755;
        public static int project_options = 2131296761;
        public static int projects = 2131296762;
        public static int rectangle = 2131296766;
        public static int redo = 2131296769;
        public static int redo_size = 2131296770;
        public static int remove = 2131296771;
        public static int saturationSeekBar = 2131296798;
        public static int save = 2131296800;
        public static int settings = 2131296842;
        public static int settings_animation = 2131296843;
        public static int soldc = 2131296858;
        public static int solid_color_chooser = 2131296859;
        public static int spt = 2131296872;
        public static int square = 2131296873;
        public static int svg = 2131296890;
        public static int swap_palette = 2131296891;
        public static int text_second = 2131296921;
        public static int title = 2131296930;
        public static int tools_container = 2131296934;
        public static int transp = 2131296945;
        public static int txt_notification = 2131296948;
        public static int txtnum = 2131296949;
        public static int undo = 2131296951;
        public static int undo_size = 2131296952;
        public static int ver_mirror = 2131296961;
        public static int welcome_viewpager = 2131296972;
        public static int x1 = 2131296982;
        public static int x16 = 2131296983;
        public static int x2 = 2131296984;
        public static int x4 = 2131296985;
        public static int x8 = 2131296986;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_drawing = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_settings = 2131492894;
        public static int activity_welcome = 2131492895;
        public static int bottom_sheet_export_pixel_art_image = 2131492896;
        public static int bottom_sheet_pencil_dialog = 2131492897;
        public static int bottom_sheet_shapes_dialog = 2131492898;
        public static int dialog_adjust_color = 2131492915;
        public static int dialog_canvas_settings = 2131492916;
        public static int dialog_create_project = 2131492917;
        public static int dialog_frame_settings = 2131492918;
        public static int dialog_layers_container = 2131492919;
        public static int dialog_outlined_bitmap = 2131492920;
        public static int dialog_swap_palette = 2131492921;
        public static int drawer_layers = 2131492922;
        public static int first_time_screen_fragment_1 = 2131492923;
        public static int first_time_screen_fragment_2 = 2131492924;
        public static int first_time_screen_fragment_3 = 2131492925;
        public static int item_add_color_palette = 2131492926;
        public static int item_canvas_options = 2131492927;
        public static int item_color_palette = 2131492928;
        public static int item_palette_chooser = 2131492929;
        public static int option_canvas_settings = 2131492995;
        public static int recyclerview_item_frame = 2131492996;
        public static int recyclerview_item_frame_add_new = 2131492997;
        public static int recyclerview_item_layer = 2131492998;
        public static int recyclerview_item_project = 2131492999;

        private layout() {
        }
    }

    public static final class menu {
        public static int color_palette_options = 2131623936;
        public static int layer_options = 2131623937;
        public static int main_menu = 2131623938;
        public static int projects_menu = 2131623939;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_background = 2131689473;
        public static int ic_launcher_foreground = 2131689474;
        public static int ic_launcher_monochrome = 2131689475;
        public static int ic_launcher_round = 2131689476;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int notices = 2131820574;

        private raw() {
        }
    }

    public static final class string {
        public static int app_menu_contact = 2131886111;
        public static int app_menu_exit = 2131886112;
        public static int app_menu_licenses = 2131886113;
        public static int app_menu_new_project = 2131886114;
        public static int app_menu_open_from_gallery = 2131886115;
        public static int app_menu_privacy_policy = 2131886116;
        public static int app_menu_settings = 2131886117;
        public static int app_name = 2131886118;
        public static int canvas_options_canvas_settings = 2131886133;
        public static int canvas_options_get_palette = 2131886134;
        public static int canvas_options_mirror = 2131886135;
        public static int canvas_options_project_details = 2131886136;
        public static int canvas_options_tiles = 2131886137;
        public static int canvas_settings_add_grid = 2131886138;
        public static int canvas_settings_canvas_options = 2131886139;
        public static int canvas_settings_close = 2131886140;
        public static int canvas_settings_onion_skin = 2131886141;
        public static int canvas_settings_previous_frame = 2131886142;
        public static int canvas_settings_save = 2131886143;
        public static int canvas_settings_solid_background = 2131886144;
        public static int canvas_settings_title = 2131886145;
        public static int canvas_settings_transparent_background = 2131886146;
        public static int frame_settings_close = 2131886159;
        public static int frame_settings_delete = 2131886160;
        public static int frame_settings_duplicate = 2131886161;
        public static int frame_settings_export = 2131886162;
        public static int frame_settings_frame_edit = 2131886163;
        public static int frame_settings_frame_rate = 2131886164;
        public static int frame_settings_save = 2131886165;
        public static int frame_settings_title = 2131886166;
        public static int layer_dialog_Remove_layer = 2131886173;
        public static int layer_dialog_duplicate_layer = 2131886174;
        public static int layer_dialog_merge_down_layer = 2131886175;
        public static int layer_dialog_new_layer = 2131886176;
        public static int new_project_close_button = 2131886279;
        public static int new_project_create_button = 2131886280;
        public static int new_project_dialog_title = 2131886281;
        public static int new_project_edittext_hint = 2131886282;
        public static int new_project_palette_title = 2131886283;
        public static int new_project_size_title = 2131886284;
        public static int new_project_text_title = 2131886285;
        public static int project_menu_export = 2131886297;
        public static int project_menu_remove = 2131886298;
        public static int project_menu_rename = 2131886299;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_MyPixsLabApp = 2131951731;
        public static int CustomBottomSheetDialogTheme = 2131951902;
        public static int CustomBottomSheetStyle = 2131951903;
        public static int NumberPickerTheme = 2131951925;
        public static int ReportCrashDialog = 2131951941;
        public static int SplashTheme = 2131952023;
        public static int Theme_MyPixsLabApp = 2131952246;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;

        private xml() {
        }
    }

    private R() {
    }
}
