package fr.belralio;

public final class R {

    private R() {
    }

    public static final class attr {
        public static int ratio = 2130968814;

        private attr() {
        }
    }

    public static final class color {
        public static int accent = 2131099673;
        public static int bg = 2131099682;
        public static int btn_primary_text = 2131099689;
        public static int btn_text = 2131099690;
        public static int choice_check = 2131099695;
        public static int choice_text = 2131099696;
        public static int dim = 2131099697;
        public static int error = 2131099702;
        public static int glass = 2131099714;
        public static int ink = 2131099717;
        public static int scrim = 2131099742;
        public static int surface = 2131099747;
        public static int surface2 = 2131099748;
        public static int tab_text = 2131099755;
        public static int text = 2131099756;

        private color() {
        }
    }

    public static final class dimen {
        public static int cell_w = 2131165265;
        public static int detail_top = 2131165273;
        public static int edge_h = 2131165276;
        public static int edge_row = 2131165277;
        public static int edge_v = 2131165278;
        public static int form_w = 2131165317;
        public static int hero = 2131165318;
        public static int hero_h = 2131165319;
        public static int logo_h = 2131165330;
        public static int title = 2131165346;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int badge = 2131230805;
        public static int banner = 2131230806;
        public static int bar = 2131230807;
        public static int btn = 2131230808;
        public static int btn_primary = 2131230813;
        public static int card = 2131230818;
        public static int chip = 2131230819;
        public static int choice = 2131230820;
        public static int emblem = 2131230821;
        public static int fade = 2131230903;
        public static int fade_bg = 2131230904;
        public static int fade_head = 2131230905;
        public static int fade_left = 2131230906;
        public static int fade_low = 2131230907;
        public static int fade_top = 2131230908;
        public static int field = 2131230909;
        public static int ghost = 2131230910;
        public static int ic_back = 2131230911;
        public static int ic_bg = 2131230912;
        public static int ic_check = 2131230919;
        public static int ic_close = 2131230920;
        public static int ic_fg = 2131230921;
        public static int ic_gear = 2131230922;
        public static int ic_home = 2131230923;
        public static int ic_info = 2131230924;
        public static int ic_list = 2131230925;
        public static int ic_mono = 2131230926;
        public static int ic_movie = 2131230927;
        public static int ic_next = 2131230928;
        public static int ic_pause = 2131230929;
        public static int ic_play = 2131230930;
        public static int ic_plus = 2131230931;
        public static int ic_search = 2131230932;
        public static int ic_series = 2131230933;
        public static int ic_size = 2131230934;
        public static int ic_star = 2131230935;
        public static int ic_subs = 2131230936;
        public static int ic_turn = 2131230937;
        public static int ic_tv = 2131230938;
        public static int live_bg = 2131230939;
        public static int logo = 2131230940;
        public static int row = 2131230954;
        public static int splash = 2131230955;
        public static int splash_logo = 2131230956;
        public static int thumb = 2131230958;
        public static int tile = 2131230959;

        private drawable() {
        }
    }

    public static final class id {
        public static int audios = 2131361855;
        public static int back = 2131361856;
        public static int backdrop = 2131361857;
        public static int badge = 2131361858;
        public static int banner = 2131361859;
        public static int bar = 2131361860;
        public static int bottom = 2131361863;
        public static int btnFav = 2131361864;
        public static int btnList = 2131361865;
        public static int btnNext = 2131361866;
        public static int btnSize = 2131361867;
        public static int btnTracks = 2131361868;
        public static int buttons = 2131361870;
        public static int buy = 2131361871;
        public static int cast = 2131361872;
        public static int cats = 2131361873;
        public static int channel = 2131361876;
        public static int close = 2131361880;
        public static int codes = 2131361881;
        public static int demo = 2131361890;
        public static int digits = 2131361892;
        public static int duration = 2131361894;
        public static int empty = 2131361897;
        public static int episodes = 2131361899;
        public static int fav = 2131361952;
        public static int file = 2131361953;
        public static int form = 2131361959;
        public static int forward = 2131361960;
        public static int go = 2131361962;
        public static int grid = 2131361963;
        public static int hero = 2131361965;
        public static int heroImage = 2131361966;
        public static int heroMeta = 2131361967;
        public static int heroPlot = 2131361968;
        public static int heroTitle = 2131361969;
        public static int hint = 2131361971;
        public static int image = 2131361977;
        public static int info = 2131361978;
        public static int legal = 2131361982;
        public static int letter = 2131361983;
        public static int link = 2131361986;
        public static int list = 2131361987;
        public static int live = 2131361990;
        public static int logo = 2131361991;
        public static int message = 2131361992;
        public static int meta = 2131361993;
        public static int middle = 2131361994;
        public static int more = 2131361995;
        public static int name = 2131361997;
        public static int next = 2131361999;
        public static int note = 2131362002;
        public static int now = 2131362006;
        public static int nowBar = 2131362007;
        public static int panel = 2131362011;
        public static int panelTitle = 2131362012;
        public static int pass = 2131362014;
        public static int play = 2131362015;
        public static int plot = 2131362016;
        public static int position = 2131362018;
        public static int query = 2131362021;
        public static int restart = 2131362024;
        public static int restore = 2131362025;
        public static int rewind = 2131362026;
        public static int rows = 2131362029;
        public static int search = 2131362034;
        public static int seasons = 2131362045;
        public static int series = 2131362047;
        public static int server = 2131362048;
        public static int settings = 2131362049;
        public static int shade = 2131362050;
        public static int star = 2131362062;
        public static int state = 2131362063;
        public static int status = 2131362064;
        public static int sub = 2131362065;
        public static int subs = 2131362068;
        public static int tabCodes = 2131362070;
        public static int tabLink = 2131362071;
        public static int tabs = 2131362073;
        public static int text = 2131362089;
        public static int time = 2131362094;
        public static int title = 2131362095;
        public static int titles = 2131362098;
        public static int top = 2131362099;
        public static int touch = 2131362101;
        public static int tracks = 2131362102;
        public static int trial = 2131362103;
        public static int url = 2131362107;
        public static int user = 2131362109;
        public static int versions = 2131362110;
        public static int video = 2131362111;
        public static int vod = 2131362119;
        public static int wait = 2131362120;
        public static int waiting = 2131362121;
        public static int waitingText = 2131362122;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_browse = 2131558428;
        public static int activity_detail = 2131558429;
        public static int activity_home = 2131558430;
        public static int activity_login = 2131558431;
        public static int activity_player = 2131558432;
        public static int activity_unlock = 2131558433;
        public static int cell_cat = 2131558434;
        public static int cell_channel = 2131558435;
        public static int cell_choice = 2131558436;
        public static int cell_episode = 2131558437;
        public static int cell_live = 2131558438;
        public static int cell_note = 2131558439;
        public static int cell_poster = 2131558440;
        public static int home_header = 2131558452;
        public static int home_row = 2131558453;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int licenses = 2131755096;
        public static int privacy = 2131755097;
        public static int shop_missing = 2131755099;
        public static int shop_silent = 2131755100;
        public static int shop_wait = 2131755101;
        public static int wait = 2131755103;

        private string() {
        }
    }

    public static final class style {
        public static int BigBtn = 2131820705;
        public static int Btn = 2131820706;
        public static int Btn_Chip = 2131820707;
        public static int Btn_Nav = 2131820708;
        public static int Btn_Player = 2131820709;
        public static int Btn_Primary = 2131820710;
        public static int Clock = 2131820711;
        public static int Column = 2131820712;
        public static int Dialog = 2131820713;
        public static int Field = 2131820746;
        public static int IconBtn = 2131820747;
        public static int Section = 2131820775;
        public static int SkipText = 2131820776;
        public static int Theme_Nuro = 2131820855;
        public static int Theme_Nuro_Home = 2131820856;
        public static int Theme_Nuro_Player = 2131820857;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] RatioFrame = {2130968814};
        public static int RatioFrame_ratio = 0;

        private styleable() {
        }
    }

    public static final class xml {
        public static int sauvegarde = 2131951616;
        public static int sauvegarde31 = 2131951617;

        private xml() {
        }
    }
}
