package it.seltevex.eq;

public final class R {
    public static final class attr {
        public static final int useViewLifecycle=0x7f01000c;
        public static final int zOrderOnTop=0x7f01000d;
        public static final int cameraBearing=0x7f010001;
        public static final int cameraTargetLat=0x7f010002;
        public static final int cameraTargetLng=0x7f010003;
        public static final int cameraTilt=0x7f010004;
        public static final int cameraZoom=0x7f010005;
        public static final int uiCompass=0x7f010006;
        public static final int uiRotateGestures=0x7f010007;
        public static final int uiScrollGestures=0x7f010008;
        public static final int uiTiltGestures=0x7f010009;
        public static final int uiZoomControls=0x7f01000a;
        public static final int uiZoomGestures=0x7f01000b;
        public static final int mapType=0x7f010000;

        public attr() {}
    }

    public static final class color {
        public static final int beegreen=0x7f040016;
        public static final int black=0x7f04000b;
        public static final int blue=0x7f040011;
        public static final int celeste=0x7f040014;
        public static final int common_action_bar_splitter=0x7f040009;
        public static final int common_signin_btn_dark_text_default=0x7f040000;
        public static final int common_signin_btn_dark_text_disabled=0x7f040002;
        public static final int common_signin_btn_dark_text_focused=0x7f040003;
        public static final int common_signin_btn_dark_text_pressed=0x7f040001;
        public static final int common_signin_btn_default_background=0x7f040008;
        public static final int common_signin_btn_light_text_default=0x7f040004;
        public static final int common_signin_btn_light_text_disabled=0x7f040006;
        public static final int common_signin_btn_light_text_focused=0x7f040007;
        public static final int common_signin_btn_light_text_pressed=0x7f040005;
        public static final int common_signin_btn_text_dark=0x7f040017;
        public static final int common_signin_btn_text_light=0x7f040018;
        public static final int darkblue=0x7f040015;
        public static final int gray=0x7f04000d;
        public static final int green=0x7f040010;
        public static final int halfwhite=0x7f04000e;
        public static final int light_gray=0x7f04000a;
        public static final int red=0x7f04000f;
        public static final int transparent=0x7f040013;
        public static final int white=0x7f04000c;
        public static final int yellow=0x7f040012;

        public color() {}
    }

    public static final class drawable {
        public static final int auto_ready=0x7f020000;
        public static final int btn24=0x7f020001;
        public static final int button_close=0x7f020002;
        public static final int close_icon=0x7f020003;
        public static final int close_icon_hover=0x7f020004;
        public static final int common_signin_btn_icon_dark=0x7f020005;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020006;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020007;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020008;
        public static final int common_signin_btn_icon_disabled_light=0x7f020009;
        public static final int common_signin_btn_icon_focus_dark=0x7f02000a;
        public static final int common_signin_btn_icon_focus_light=0x7f02000b;
        public static final int common_signin_btn_icon_light=0x7f02000c;
        public static final int common_signin_btn_icon_normal_dark=0x7f02000d;
        public static final int common_signin_btn_icon_normal_light=0x7f02000e;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02000f;
        public static final int common_signin_btn_icon_pressed_light=0x7f020010;
        public static final int common_signin_btn_text_dark=0x7f020011;
        public static final int common_signin_btn_text_disabled_dark=0x7f020012;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020013;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020014;
        public static final int common_signin_btn_text_disabled_light=0x7f020015;
        public static final int common_signin_btn_text_focus_dark=0x7f020016;
        public static final int common_signin_btn_text_focus_light=0x7f020017;
        public static final int common_signin_btn_text_light=0x7f020018;
        public static final int common_signin_btn_text_normal_dark=0x7f020019;
        public static final int common_signin_btn_text_normal_light=0x7f02001a;
        public static final int common_signin_btn_text_pressed_dark=0x7f02001b;
        public static final int common_signin_btn_text_pressed_light=0x7f02001c;
        public static final int driveme=0x7f02001d;
        public static final int facebook=0x7f02001e;
        public static final int followme=0x7f02001f;
        public static final int ic_launcher=0x7f020020;
        public static final int io_guido_archivio=0x7f020021;
        public static final int io_guido_autovettura=0x7f020022;
        public static final int io_guido_background=0x7f020023;
        public static final int io_guido_consegna=0x7f020024;
        public static final int io_guido_data=0x7f020025;
        public static final int io_guido_dati_utente=0x7f020026;
        public static final int io_guido_elettrica=0x7f020027;
        public static final int io_guido_elettrica_hover=0x7f020028;
        public static final int io_guido_go_grande=0x7f020029;
        public static final int io_guido_go_grande_hover=0x7f02002a;
        public static final int io_guido_go_piccolo_hover=0x7f02002b;
        public static final int io_guido_icona_corse=0x7f02002c;
        public static final int io_guido_icona_informazioni=0x7f02002d;
        public static final int io_guido_icona_prenotazioni=0x7f02002e;
        public static final int io_guido_icona_profilo=0x7f02002f;
        public static final int io_guido_localita=0x7f020030;
        public static final int io_guido_login=0x7f020031;
        public static final int io_guido_modello=0x7f020032;
        public static final int io_guido_normale=0x7f020033;
        public static final int io_guido_normale_hover=0x7f020034;
        public static final int io_guido_ora=0x7f020035;
        public static final int io_guido_periodo=0x7f020036;
        public static final int io_guido_preferenze=0x7f020037;
        public static final int io_guido_prenotazione=0x7f020038;
        public static final int io_guido_ritiro=0x7f020039;
        public static final int io_guido_scegli_per=0x7f02003a;
        public static final int io_guido_scelta_prioritaria=0x7f02003b;
        public static final int io_guido_scritta_contratto=0x7f02003c;
        public static final int io_guido_scritta_parcheggio=0x7f02003d;
        public static final int io_guido_time=0x7f02003e;
        public static final int logo_bar=0x7f02003f;
        public static final int logo_trasparente=0x7f020040;
        public static final int marker_gray=0x7f020041;
        public static final int marker_green=0x7f020042;
        public static final int marker_me=0x7f020043;
        public static final int ok=0x7f020044;
        public static final int pezzo_bar=0x7f020045;
        public static final int pronta=0x7f020046;
        public static final int rect_1=0x7f020047;
        public static final int rect_2=0x7f020048;
        public static final int rect_3=0x7f020049;
        public static final int rect_3_new=0x7f02004a;
        public static final int rect_4=0x7f02004b;
        public static final int spazio_vuoto=0x7f02004c;
        public static final int spazio_vuoto_hover=0x7f02004d;
        public static final int spinner=0x7f02004e;
        public static final int spinner_state=0x7f02004f;
        public static final int splashscreen=0x7f020050;
        public static final int tasto=0x7f020051;
        public static final int tasto_chiave=0x7f020052;
        public static final int tasto_chiave_aperta=0x7f020053;
        public static final int tasto_chiave_chiusa=0x7f020054;
        public static final int tasto_hover=0x7f020055;
        public static final int tasto_porta=0x7f020056;
        public static final int tasto_porta_aperta=0x7f020057;
        public static final int tasto_porta_chiusa=0x7f020058;
        public static final int tasto_selector=0x7f020059;
        public static final int textedit_state=0x7f02005a;
        public static final int twitter=0x7f02005b;
        public static final int x=0x7f02005c;
        public static final int x_grigia=0x7f02005d;

        public drawable() {}
    }

    public static final class id {
        public static final int TextView01=0x7f050045;
        public static final int abtn=0x7f05000a;
        public static final int arBtn=0x7f050048;
        public static final int autoLog=0x7f050042;
        public static final int avanti=0x7f05003e;
        public static final int backgroung=0x7f05002a;
        public static final int body=0x7f05000b;
        public static final int btncalcola=0x7f050033;
        public static final int btnchiaveapri=0x7f050025;
        public static final int btnchiavechiudi=0x7f050024;
        public static final int btnportieraapri=0x7f050022;
        public static final int btnportierachiudi=0x7f050021;
        public static final int btnsalva=0x7f050032;
        public static final int button1=0x7f050051;
        public static final int buttons=0x7f050015;
        public static final int camera=0x7f050038;
        public static final int cancella=0x7f050026;
        public static final int categoria=0x7f05001c;
        public static final int category=0x7f050012;
        public static final int chiavilayout=0x7f050023;
        public static final int citta=0x7f050041;
        public static final int cittaSpinner=0x7f050054;
        public static final int codice=0x7f050014;
        public static final int conferma=0x7f050064;
        public static final int contrattiSpinner=0x7f050057;
        public static final int contratto=0x7f050062;
        public static final int crit=0x7f050055;
        public static final int dabtn=0x7f050009;
        public static final int dataConsegna=0x7f05001b;
        public static final int dataRitiro=0x7f050019;
        public static final int dateEnd=0x7f050011;
        public static final int datePicker=0x7f05006f;
        public static final int dateStart=0x7f05000f;
        public static final int dati=0x7f050016;
        public static final int dati2=0x7f05004e;
        public static final int dialogScegli=0x7f050029;
        public static final int dist=0x7f05006d;
        public static final int distanza=0x7f05006c;
        public static final int distanza_modifica_elettrica=0x7f050050;
        public static final int firstTitle=0x7f050069;
        public static final int header=0x7f050006;
        public static final int headerlayout=0x7f050005;
        public static final int hybrid=0x7f050004;
        public static final int imageView1=0x7f050037;
        public static final int keylayout=0x7f05001e;
        public static final int keynumber=0x7f05001f;
        public static final int km=0x7f050039;
        public static final int labellogin=0x7f05005e;
        public static final int layout_picker=0x7f05006e;
        public static final int layout_radar=0x7f05003a;
        public static final int layout_seekbar=0x7f05003b;
        public static final int layoutauto=0x7f05004d;
        public static final int layoutlista=0x7f05000d;
        public static final int legenda=0x7f05000c;
        public static final int linearLayout1=0x7f050035;
        public static final int listPark=0x7f050028;
        public static final int listview=0x7f05002b;
        public static final int loc=0x7f050052;
        public static final int locOk=0x7f050043;
        public static final int logout=0x7f050061;
        public static final int map=0x7f050047;
        public static final int mapDrive=0x7f05002e;
        public static final int mapDriveContainer=0x7f05002d;
        public static final int mapFollow=0x7f050031;
        public static final int mapFollowContainer=0x7f050030;
        public static final int mapMappaContainer=0x7f050046;
        public static final int modello=0x7f05004f;
        public static final int modifica=0x7f050027;
        public static final int none=0x7f050000;
        public static final int normal=0x7f050001;
        public static final int or=0x7f050059;
        public static final int orarioConsegna=0x7f05004b;
        public static final int orarioRitiro=0x7f050049;
        public static final int oreConsegna=0x7f05004c;
        public static final int oreRitiro=0x7f05004a;
        public static final int pa=0x7f050058;
        public static final int parcheggio=0x7f050063;
        public static final int parkConsegna=0x7f05001a;
        public static final int parkEnd=0x7f050010;
        public static final int parkRitiro=0x7f050018;
        public static final int parkStart=0x7f05000e;
        public static final int password=0x7f050040;
        public static final int portieralayout=0x7f050020;
        public static final int progressBar=0x7f05002c;
        public static final int psw=0x7f05005c;
        public static final int pswEdit=0x7f05005d;
        public static final int radioPark=0x7f05003d;
        public static final int regioneSpinner=0x7f050053;
        public static final int reservation=0x7f050066;
        public static final int row=0x7f050068;
        public static final int satellite=0x7f050002;
        public static final int sceltadate=0x7f050008;
        public static final int scritta_contratto=0x7f050056;
        public static final int secondTitle=0x7f05006a;
        public static final int spinnerAlim=0x7f05006b;
        public static final int splashView=0x7f050044;
        public static final int stato=0x7f050013;
        public static final int subbody=0x7f050017;
        public static final int switchView=0x7f05002f;
        public static final int targa=0x7f05001d;
        public static final int terrain=0x7f050003;
        public static final int testo=0x7f050034;
        public static final int textPark=0x7f05003c;
        public static final int texthtml=0x7f050036;
        public static final int timePicker=0x7f050070;
        public static final int tit=0x7f050065;
        public static final int titolo=0x7f050007;
        public static final int toggleButton1=0x7f05005f;
        public static final int toggleButton2=0x7f050060;
        public static final int user=0x7f05005a;
        public static final int userEdit=0x7f05005b;
        public static final int userName=0x7f05003f;
        public static final int utente=0x7f050067;

        public id() {}
    }

    public static final class layout {
        public static final int archivio=0x7f030000;
        public static final int augmented=0x7f030001;
        public static final int cell=0x7f030002;
        public static final int cellarchivio=0x7f030003;
        public static final int dettagli=0x7f030004;
        public static final int dialog_park_point=0x7f030005;
        public static final int driveme=0x7f030006;
        public static final int drivememap=0x7f030007;
        public static final int followme=0x7f030008;
        public static final int homepage=0x7f030009;
        public static final int info=0x7f03000a;
        public static final int layout_ar=0x7f03000b;
        public static final int list_row_park_point=0x7f03000c;
        public static final int login=0x7f03000d;
        public static final int main=0x7f03000e;
        public static final int maintwitter=0x7f03000f;
        public static final int mappa=0x7f030010;
        public static final int orari=0x7f030011;
        public static final int orari_not_one_way=0x7f030012;
        public static final int parcheggi=0x7f030013;
        public static final int parcheggi_not_one_way=0x7f030014;
        public static final int prenota=0x7f030015;
        public static final int profilo=0x7f030016;
        public static final int proposte=0x7f030017;
        public static final int riepilogo=0x7f030018;
        public static final int row=0x7f030019;
        public static final int sceltamodello=0x7f03001a;
        public static final int sceltaorario=0x7f03001b;

        public layout() {}
    }

    public static final class string {
        public static final int action_settings=0x7f060019;
        public static final int app_name=0x7f060016;
        public static final int auth_client_availability_notification_title=0x7f06000f;
        public static final int auth_client_play_services_err_notification_msg=0x7f060010;
        public static final int auth_client_requested_by_msg=0x7f060011;
        public static final int common_google_play_services_enable_button=0x7f060006;
        public static final int common_google_play_services_enable_text=0x7f060005;
        public static final int common_google_play_services_enable_title=0x7f060004;
        public static final int common_google_play_services_install_button=0x7f060003;
        public static final int common_google_play_services_install_text_phone=0x7f060001;
        public static final int common_google_play_services_install_text_tablet=0x7f060002;
        public static final int common_google_play_services_install_title=0x7f060000;
        public static final int common_google_play_services_unknown_issue=0x7f060009;
        public static final int common_google_play_services_unsupported_text=0x7f06000b;
        public static final int common_google_play_services_unsupported_title=0x7f06000a;
        public static final int common_google_play_services_update_button=0x7f06000c;
        public static final int common_google_play_services_update_text=0x7f060008;
        public static final int common_google_play_services_update_title=0x7f060007;
        public static final int common_signin_button_text=0x7f06000d;
        public static final int common_signin_button_text_long=0x7f06000e;
        public static final int hello=0x7f060015;
        public static final int hello_world=0x7f06001a;
        public static final int key_mappa=0x7f060018;
        public static final int location_client_ulr_inactive_age_under_13=0x7f060012;
        public static final int location_client_ulr_inactive_age_unknown=0x7f060013;
        public static final int location_client_ulr_inactive_unknown_restriction=0x7f060014;
        public static final int splashDescr=0x7f060017;

        public string() {}
    }

    public static final class style {
        public static final int CustomButton=0x7f070002;
        public static final int CustomTabWidget=0x7f070001;
        public static final int CustomTabWidgetText=0x7f070003;
        public static final int CustomTheme=0x7f070000;

        public style() {}
    }

    public static final class styleable {
        public static final int[] MapAttrs={
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
                0x7f01000c, 0x7f01000d
        };
        public static final int MapAttrs_cameraBearing=1;
        public static final int MapAttrs_cameraTargetLat=2;
        public static final int MapAttrs_cameraTargetLng=3;
        public static final int MapAttrs_cameraTilt=4;
        public static final int MapAttrs_cameraZoom=5;
        public static final int MapAttrs_mapType=0;
        public static final int MapAttrs_uiCompass=6;
        public static final int MapAttrs_uiRotateGestures=7;
        public static final int MapAttrs_uiScrollGestures=8;
        public static final int MapAttrs_uiTiltGestures=9;
        public static final int MapAttrs_uiZoomControls=10;
        public static final int MapAttrs_uiZoomGestures=11;
        public static final int MapAttrs_useViewLifecycle=12;
        public static final int MapAttrs_zOrderOnTop=13;

        public styleable() {}
    }
}
