package com.bralefen.musicplayer;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int icon_close = 2131167275;
        public static int icon_common_back = 2131167279;
        public static int icon_song_collected = 2131167512;
        public static int icon_song_cover = 2131167513;
        public static int icon_song_normal = 2131167514;
        public static int icon_song_search_cancel = 2131167516;
        public static int music_song = 2131168674;
        public static int music_song_ban_false = 2131168675;
        public static int music_song_ban_true = 2131168676;
        public static int music_song_ci_off = 2131168677;
        public static int music_song_ci_on = 2131168678;
        public static int music_song_next = 2131168679;
        public static int music_song_play_off = 2131168680;
        public static int music_song_play_on = 2131168681;
        public static int music_song_yuanchang_off = 2131168682;
        public static int music_song_yuanchang_on = 2131168683;
        public static int song_collect_selector = 2131169994;
        public static int song_empty_icon = 2131169995;
        public static int songdesk_state_empty_bingbing = 2131169996;
        public static int ic_music_avatar_fallback = 2131170008;
        public static int ic_music_avatar_mask = 2131170009;
        public static int ic_music_list_empty = 2131170010;
        public static int ic_music_list_error = 2131170011;
        public static int search_primary_key = 2131170012;
        public static int singer_board_close = 2131170013;
        public static int singer_board_female_icon = 2131170014;
        public static int singer_board_gender_tabs = 2131170015;
        public static int singer_board_index_column = 2131170016;
        public static int singer_board_male_icon = 2131170017;
        public static int singer_board_next_icon = 2131170018;
        public static int singer_board_prev_icon = 2131170019;
        public static int singer_board_search_icon = 2131170020;
        public static int singer_board_select_badge = 2131170021;

        private drawable() {
        }
    }

    public static final class id {
        public static int music_layout = 2131366421;
        public static int music_rn_container = 2131366430;

        private id() {
        }
    }

    public static final class layout {
        public static int fragment_music_layout = 2131624781;
        public static int fragment_music_rn = 2131624782;

        private layout() {
        }
    }

    public static final class style {
        public static int MusicPlayerOutroomSongManageTheme = 2131951985;
        public static int MusicRNDialogTheme = 2131951986;

        private style() {
        }
    }
}
