package com.elsatia.baggobox;

public final class R {
    private R() {
    }

    public static final class array {
        public static int payment_methods_array = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int design_default_color_on_secondary = 2131099726;
        public static int design_default_color_secondary = 2131099731;
        public static int design_default_color_secondary_variant = 2131099732;
        public static int ic_launcher_background = 2131099754;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_black_gradient = 2131230842;
        public static int dialog_background_rounded_corners = 2131230875;
        public static int drowbox = 2131230876;
        public static int edittext_border_background = 2131230877;
        public static int ic_arrow_back = 2131230880;
        public static int ic_launcher_background = 2131230891;
        public static int ic_launcher_foreground = 2131230892;
        public static int ic_logo = 2131230893;
        public static int ic_menu = 2131230897;
        public static int ic_money_withdrawal = 2131230898;
        public static int ic_no_internet = 2131230903;
        public static int ic_notification = 2131230904;
        public static int ic_success_check = 2131230906;
        public static int ic_user = 2131230907;
        public static int paymentstep1 = 2131230981;
        public static int paymentstep2 = 2131230982;
        public static int paymentstep3 = 2131230983;
        public static int paymentstep4 = 2131230984;
        public static int paymentstep5 = 2131230985;
        public static int paymentstep6 = 2131230986;
        public static int rounded_background = 2131230987;
        public static int rounded_edittext = 2131230988;
        public static int rounded_edittext_background = 2131230989;
        public static int rounded_edittext_bg = 2131230990;
        public static int rounded_spinner_background = 2131230991;
        public static int rounded_spinner_bg = 2131230992;
        public static int spinner_border_background = 2131230993;
        public static int status_paid_background = 2131230994;
        public static int status_pending_background = 2131230995;
        public static int status_rejected_background = 2131230996;
        public static int ticket2 = 2131230998;

        private drawable() {
        }
    }

    public static final class id {
        public static int account_number_edit_text = 2131296305;
        public static int account_number_et = 2131296306;
        public static int account_number_tv = 2131296307;
        public static int active_lotteries_count = 2131296329;
        public static int add_balance_button = 2131296332;
        public static int add_button = 2131296333;
        public static int add_comment_button = 2131296334;
        public static int amount_edit_text = 2131296342;
        public static int amount_to_pay_text_view = 2131296343;
        public static int amount_tv = 2131296344;
        public static int animationView = 2131296347;
        public static int app_title = 2131296350;
        public static int back_button = 2131296360;
        public static int back_button_history = 2131296361;
        public static int bkash_cancel_button = 2131296368;
        public static int bkash_number_edit_text = 2131296369;
        public static int bkash_pay_button = 2131296370;
        public static int bkash_pin_edit_text = 2131296371;
        public static int buy_lottery_button = 2131296379;
        public static int buy_ticket_button = 2131296380;
        public static int cancel_button = 2131296383;
        public static int cancel_withdraw_button = 2131296384;
        public static int comment_author_text = 2131296404;
        public static int comment_content_text = 2131296405;
        public static int comment_date = 2131296406;
        public static int comment_date_text = 2131296407;
        public static int comment_input_field = 2131296408;
        public static int comment_text = 2131296409;
        public static int comment_user_name = 2131296410;
        public static int comments_recycler_view = 2131296411;
        public static int comments_recyclerview = 2131296412;
        public static int confirm_withdraw_button = 2131296415;
        public static int countdown_timer_text = 2131296424;
        public static int current_balance_withdraw_tv = 2131296428;
        public static int dashboard_title = 2131296433;
        public static int date_tv = 2131296435;
        public static int dialog_comment_cancel_button = 2131296448;
        public static int dialog_comment_edit_text = 2131296449;
        public static int dialog_comment_submit_button = 2131296450;
        public static int display_user_id = 2131296459;
        public static int draw_date_tv = 2131296468;
        public static int edit_profile_button = 2131296475;
        public static int edit_user_name = 2131296478;
        public static int header_layout = 2131296517;
        public static int header_layout_history = 2131296518;
        public static int header_layout_past_draws = 2131296519;
        public static int history_title = 2131296523;
        public static int loading_spinner = 2131296557;
        public static int login_button = 2131296558;
        public static int login_email_username_et = 2131296559;
        public static int login_link_tv = 2131296560;
        public static int login_password_et = 2131296561;
        public static int logout_button = 2131296562;
        public static int lottery_history_recyclerview = 2131296563;
        public static int lottery_id_tv = 2131296564;
        public static int lottery_numbers_tv = 2131296565;
        public static int lottery_price_tv = 2131296566;
        public static int lottery_prize_tv = 2131296567;
        public static int lottery_status_tv = 2131296568;
        public static int main = 2131296571;
        public static int main_content_scroll_view = 2131296572;
        public static int menu_button = 2131296598;
        public static int method_tv = 2131296600;
        public static int montobbo = 2131296609;
        public static int no_history_text = 2131296647;
        public static int no_internet_layout = 2131296648;
        public static int no_lotteries_message = 2131296649;
        public static int no_past_draws_text_view = 2131296650;
        public static int offer_image = 2131296658;
        public static int offer_message = 2131296659;
        public static int offer_title = 2131296660;
        public static int ok_button = 2131296661;
        public static int page_title = 2131296682;
        public static int past_draws_recyclerview = 2131296689;
        public static int pay_with_bkash_button = 2131296692;
        public static int pay_with_wallet_button = 2131296693;
        public static int payment_method_spinner = 2131296694;
        public static int pin_code_edit_text = 2131296698;
        public static int prize_amount_tv = 2131296702;
        public static int profile_image = 2131296703;
        public static int purchase_date_tv = 2131296706;
        public static int purchased_lottery_date_tv = 2131296707;
        public static int purchased_lottery_name_tv = 2131296708;
        public static int purchased_lottery_number_tv = 2131296709;
        public static int purchased_lottery_price_tv = 2131296710;
        public static int purchased_lottery_recyclerview_list = 2131296711;
        public static int referral_code_et = 2131296715;
        public static int referral_code_text_view = 2131296716;
        public static int register_button = 2131296717;
        public static int register_confirm_password_et = 2131296718;
        public static int register_email_et = 2131296719;
        public static int register_link_tv = 2131296720;
        public static int register_password_et = 2131296721;
        public static int register_username_et = 2131296722;
        public static int request_id_tv = 2131296724;
        public static int retry_button = 2131296726;
        public static int save_profile_button = 2131296737;
        public static int see_more_tickets_button = 2131296756;
        public static int selected_ticket_name_tv = 2131296759;
        public static int selected_ticket_price_tv = 2131296760;
        public static int settings_button = 2131296762;
        public static int share_referral_button = 2131296763;
        public static int status_tv = 2131296798;
        public static int submit_comment_button = 2131296803;
        public static int submit_request_button = 2131296804;
        public static int success_icon = 2131296805;
        public static int success_message_text_view = 2131296806;
        public static int success_title_text_view = 2131296807;
        public static int telegram_button = 2131296823;
        public static int test_draw_button = 2131296824;
        public static int ticket_image = 2131296841;
        public static int ticket_list_recyclerview = 2131296842;
        public static int ticket_name = 2131296843;
        public static int ticket_price = 2131296844;
        public static int total_prize_tv = 2131296852;
        public static int total_purchased_amount_text = 2131296853;
        public static int total_purchased_lotteries_count = 2131296854;
        public static int total_tickets_drawn_tv = 2131296855;
        public static int total_winners_tv = 2131296856;
        public static int total_winnings_text = 2131296857;
        public static int total_wins_count = 2131296858;
        public static int user_button = 2131296876;
        public static int view_past_draws_button = 2131296880;
        public static int wallet_balance_display = 2131296889;
        public static int winning_numbers_tv = 2131296892;
        public static int winning_status_tv = 2131296893;
        public static int withdraw_amount_et = 2131296896;
        public static int withdraw_button = 2131296897;
        public static int withdrawal_history_button = 2131296898;
        public static int withdrawal_history_recyclerview = 2131296899;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_draw_history_entry = 2131492892;
        public static int activity_login = 2131492893;
        public static int activity_lottery_purchase = 2131492894;
        public static int activity_main = 2131492895;
        public static int activity_past_draws = 2131492896;
        public static int activity_purchased_lottery_list = 2131492897;
        public static int activity_register = 2131492898;
        public static int activity_user_dashboard = 2131492899;
        public static int activity_withdrawal_history = 2131492900;
        public static int custom_offer_dialog = 2131492902;
        public static int dialog_add_balance_amount = 2131492918;
        public static int dialog_add_balance_details = 2131492919;
        public static int dialog_bkash_payment = 2131492920;
        public static int dialog_comment_input = 2131492921;
        public static int dialog_success_message = 2131492922;
        public static int dialog_withdraw_amount = 2131492923;
        public static int item_comment = 2131492926;
        public static int item_lottery_history = 2131492927;
        public static int item_past_draw_history = 2131492928;
        public static int item_purchased_lottery = 2131492929;
        public static int item_ticket = 2131492930;
        public static int item_withdrawal_request = 2131492931;
        public static int winner_item_anim = 2131492993;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int droboxlottie = 2131755008;

        private raw() {
        }
    }

    public static final class string {
        public static int account_number_hint = 2131820571;
        public static int active_lotteries_placeholder = 2131820572;
        public static int add_balance = 2131820573;
        public static int add_balance_dialog_title = 2131820574;
        public static int add_comment = 2131820575;
        public static int add_confirm = 2131820576;
        public static int amount_to_pay_placeholder = 2131820577;
        public static int app_name = 2131820579;
        public static int balance_placeholder = 2131820581;
        public static int bkash_number_hint = 2131820582;
        public static int bkash_payment_title = 2131820583;
        public static int bkash_pin_hint = 2131820584;
        public static int buy_lottery = 2131820591;
        public static int buy_lottery_tickets = 2131820592;
        public static int buy_now = 2131820593;
        public static int cancel = 2131820601;
        public static int cd_go_back = 2131820602;
        public static int cd_lottery_ticket_image = 2131820603;
        public static int cd_menu = 2131820604;
        public static int cd_user_icon = 2131820605;
        public static int cd_user_profile = 2131820606;
        public static int choose_payment_method = 2131820610;
        public static int comment_dialog_title = 2131820612;
        public static int comments_section = 2131820613;
        public static int contact = 2131820632;
        public static int current_balance_dialog_placeholder = 2131820633;
        public static int dashboard_title = 2131820634;
        public static int edit_profile = 2131820635;
        public static int enter_amount_hint = 2131820636;
        public static int enter_withdraw_amount_hint = 2131820637;
        public static int logout = 2131820646;
        public static int lottery_history = 2131820647;
        public static int lottery_price_placeholder = 2131820648;
        public static int lottery_statistics = 2131820649;
        public static int next_draw_in = 2131820750;
        public static int no_lotteries_message = 2131820751;
        public static int no_withdrawal_history = 2131820752;
        public static int open_telegram = 2131820753;
        public static int pay_button = 2131820759;
        public static int pay_with_bkash = 2131820760;
        public static int pay_with_wallet = 2131820761;
        public static int payment_method_hint = 2131820762;
        public static int potential_prize_placeholder = 2131820763;
        public static int purchase_lottery_title = 2131820764;
        public static int save_profile = 2131820765;
        public static int see_my_purchased_tickets = 2131820770;
        public static int select_payment_method_prompt = 2131820771;
        public static int selected_lottery_details = 2131820772;
        public static int selected_lottery_name_placeholder = 2131820773;
        public static int submit_comment = 2131820777;
        public static int support = 2131820778;
        public static int test_draw_button = 2131820779;
        public static int total_purchased_amount_placeholder = 2131820780;
        public static int total_purchased_lotteries_placeholder = 2131820781;
        public static int total_winnings_placeholder = 2131820782;
        public static int total_wins_placeholder = 2131820783;
        public static int user_id_placeholder = 2131820784;
        public static int user_name_placeholder = 2131820785;
        public static int view_past_draws = 2131820786;
        public static int withdraw_confirm = 2131820787;
        public static int withdraw_dialog_title = 2131820788;
        public static int withdraw_money = 2131820789;
        public static int withdrawal_history = 2131820790;
        public static int withdrawal_history_title = 2131820791;
        public static int write_your_comment = 2131820792;
        public static int write_your_comment_hint = 2131820793;
        public static int your_wallet = 2131820794;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_BaggoBox = 2131886169;
        public static int FullScreenDialogStyle = 2131886371;
        public static int Theme_BaggoBox = 2131886627;
        public static int Theme_Baggobox = 2131886628;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}
