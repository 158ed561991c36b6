package com.dalrono.frequency;

public final class R {
    public static final class array {
        public static final int accuracy=0x7f050000;
        public static final int accuracyValues=0x7f050001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int holoblue=0x7f060000;
        public static final int mediumdarkgray=0x7f060001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int actionbaricon_small=0x7f020000;
        public static final int blank=0x7f020001;
        public static final int card=0x7f020002;
        public static final int icon_fixedbar_white=0x7f020003;
    }
    public static final class id {
        public static final int action_bar=0x7f0b0000;
        public static final int firstSpinner=0x7f0b0001;
        public static final int secondSpinner=0x7f0b0002;
        public static final int appIcon=0x7f0b0003;
        public static final int appName=0x7f0b0004;
        public static final int appPackage=0x7f0b0005;
        public static final int timeBar=0x7f0b0006;
        public static final int time=0x7f0b0007;
        public static final int card=0x7f0b0008;
        public static final int progressBar1=0x7f0b0009;
        public static final int loadingList=0x7f0b000a;
        public static final int container=0x7f0b000b;
        public static final int mainList=0x7f0b000c;
        public static final int loadingIcon=0x7f0b000d;
        public static final int spinnerTarget=0x7f0b000e;
        public static final int settings=0x7f0b000f;
        public static final int help=0x7f0b0010;
        public static final int pro=0x7f0b0011;
    }
    public static final class layout {
        public static final int action_bar_custom=0x7f030000;
        public static final int list_row=0x7f030001;
        public static final int list_row_card=0x7f030002;
        public static final int loading_screen=0x7f030003;
        public static final int main=0x7f030004;
        public static final int main_list=0x7f030005;
        public static final int main_list_card=0x7f030006;
        public static final int spinner_style=0x7f030007;
    }
    public static final class menu {
        public static final int freeversion=0x7f0a0000;
        public static final int main=0x7f0a0001;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int settings=0x7f080001;
        public static final int help=0x7f080002;
        public static final int pro=0x7f080003;
        public static final int title_section1=0x7f080004;
        public static final int title_section2=0x7f080005;
        public static final int title_section3=0x7f080006;
        public static final int spinner2_1=0x7f080007;
        public static final int spinner2_2=0x7f080008;
        public static final int spinner2_3=0x7f080009;
        public static final int spinner2_4=0x7f08000a;
        public static final int spinner2_5=0x7f08000b;
        public static final int settingstitle_tracking=0x7f08000c;
        public static final int settingssummary_tracking=0x7f08000f;
        public static final int settingstitle_startup=0x7f08000d;
        public static final int settingssummary_startup=0x7f080010;
        public static final int settingstitle_accuracy=0x7f08000e;
        public static final int settingssummary_accuracy=0x7f080011;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}
