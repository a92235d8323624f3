package com.prirabex.flipclock;

public final class R {
    public static final class string {
        public static int action_settings = 0x7f09005b;
        public static int reset = 0x7f09005f;
        public static int start = 0x7f09005c; 
        public static int stop = 0x7f09005e;
        public static int resume = 0x7f09005d;
        
        public static int minutes_digit_1 =  0x7f090060;
        public static int second_digit_of_minutes = 0x7f090061;
        public static int first_digit_of_seconds = 0x7f090062;
        public static int second_digit_of_seconds = 0x7f090063; 
    }

    public static final class style {
        public static int AppBaseTheme = 0x7f0b0028;
        public static int AppTheme = 0x7f0b0029;
    }

    public static final class drawable {
        public static int icon = 0x7f020219;
        
        public static int top_0_0 = 0x7f02026e;
        public static int top_0_1 = 0x7f02026f;
        public static int top_0_2 = 0x7f020270;

        public static int bottom_0_0 = 0x7f020093;
        public static int bottom_0_1 = 0x7f020094;
        public static int bottom_0_2 = 0x7f020095;
        public static int bottom_0_3 = 0x7f020096;

        public static int bottom_1_0 = 0x7f020097;
        public static int bottom_1_1 = 0x7f020098;
        public static int bottom_1_2 = 0x7f020099;
        public static int bottom_1_3 = 0x7f02009a;

        public static int top_1_0 = 0x7f020271;
        public static int top_1_1 = 0x7f020272;
        public static int top_1_2 = 0x7f020273;
        public static int top_2_2 = 0x7f020276;
        public static int top_2_1 = 0x7f020275;
        public static int top_2_0 = 0x7f020274;
        public static int top_3_2 = 0x7f020279;
        public static int top_3_1 = 0x7f020278;
        public static int top_3_0 = 0x7f020277;
        public static int top_4_2 = 0x7f02027c;
        public static int top_4_1 = 0x7f02027b;
        public static int top_4_0 = 0x7f02027a;
        public static int top_5_2 = 0x7f02027f;
        public static int top_5_1 = 0x7f02027e;
        public static int top_5_0 = 0x7f02027d;
        public static int top_6_2 = 0x7f020282;
        public static int top_6_1 = 0x7f020281;
        public static int top_6_0 = 0x7f020280;
        public static int top_7_2 = 0x7f020285;
        public static int top_7_1 = 0x7f020284;
        public static int top_7_0 = 0x7f020283;
        public static int top_8_2 = 0x7f020288;
        public static int top_8_1 = 0x7f020287;
        public static int top_8_0 = 0x7f020286;
        public static int top_9_2 = 0x7f02028b;
        public static int top_9_1 = 0x7f02028a;
        public static int top_9_0 = 0x7f020289;

        public static int bottom_2_0 = 0x7f02009b;
        public static int bottom_2_1 = 0x7f02009c;
        public static int bottom_2_2 = 0x7f02009d;
        public static int bottom_2_3 = 0x7f02009e;

        public static int bottom_3_0 = 0x7f02009f;
        public static int bottom_3_1 = 0x7f0200a0;
        public static int bottom_3_2 = 0x7f0200a1;
        public static int bottom_3_3 = 0x7f0200a2;
        
        public static int bottom_4_0 = 0x7f0200a3;
        public static int bottom_4_1 = 0x7f0200a4;
        public static int bottom_4_2 = 0x7f0200a5;
        public static int bottom_4_3 = 0x7f0200a6;
        
        public static int bottom_5_0 = 0x7f0200a7;
        public static int bottom_5_1 = 0x7f0200a8;
        public static int bottom_5_2 = 0x7f0200a9;
        public static int bottom_5_3 = 0x7f0200aa;
        
        public static int bottom_6_0 = 0x7f0200ab;
        public static int bottom_6_1 = 0x7f0200ac;
        public static int bottom_6_2 = 0x7f0200ad;
        public static int bottom_6_3 = 0x7f0200ae;
        
        public static int bottom_7_0 = 0x7f0200af;
        public static int bottom_7_1 = 0x7f0200b0;
        public static int bottom_7_2 = 0x7f0200b1;
        public static int bottom_7_3 = 0x7f0200b2;
        
        public static int bottom_8_0 = 0x7f0200b3;
        public static int bottom_8_1 = 0x7f0200b4;
        public static int bottom_8_2 = 0x7f0200b5;
        public static int bottom_8_3 = 0x7f0200b6;
        
        public static int bottom_9_0 = 0x7f0200b7;
        public static int bottom_9_1 = 0x7f0200b8;
        public static int bottom_9_2 = 0x7f0200b9;
        public static int bottom_9_3 = 0x7f0200ba;
        
        public static int full0_1__0 = 0x7f02010d;
        public static int full0_1__1 = 0x7f02010e;
        public static int full0_1__2 = 0x7f02010f;
        public static int full0_1__3 = 0x7f020110;
        public static int full0_1__4 = 0x7f020111;
        public static int full0_1__5 = 0x7f020112;
        public static int full0_1__6 = 0x7f020113;
        public static int full0_1__7 = 0x7f020114;
        
        public static int full0_5__0 = 0x7f020115;
        public static int full0_5__1 = 0x7f020116;
        public static int full0_5__2 = 0x7f020117;
        public static int full0_5__3 = 0x7f020118;
        public static int full0_5__4 = 0x7f020119;
        public static int full0_5__5 = 0x7f02011a;
        public static int full0_5__6 = 0x7f02011b;
        public static int full0_5__7 = 0x7f02011c;
        
        public static int full0_9__0 = 0x7f02011d;
        public static int full0_9__1 = 0x7f02011e;
        public static int full0_9__2 = 0x7f02011f;
        public static int full0_9__3 = 0x7f020120;
        public static int full0_9__4 = 0x7f020121;
        public static int full0_9__5 = 0x7f020122;
        public static int full0_9__6 = 0x7f020123;
        public static int full0_9__7 = 0x7f020124;
        
        public static int full1_0__0 = 0x7f020125;
        public static int full1_0__1 = 0x7f020126;
        public static int full1_0__2 = 0x7f020127;
        public static int full1_0__3 = 0x7f020128;
        public static int full1_0__4 = 0x7f020129;
        public static int full1_0__5 = 0x7f02012a;
        public static int full1_0__6 = 0x7f02012b;
        public static int full1_0__7 = 0x7f02012c;
        
        public static int full1_2__0 = 0x7f02012d;
        public static int full1_2__1 = 0x7f02012e;
        public static int full1_2__2 = 0x7f02012f;
        public static int full1_2__3 = 0x7f020130;
        public static int full1_2__4 = 0x7f020131;
        public static int full1_2__5 = 0x7f020132;
        public static int full1_2__6 = 0x7f020133;
        public static int full1_2__7 = 0x7f020134;
        
        public static int full2_0__0 = 0x7f020135;
        public static int full2_0__1 = 0x7f020136;
        public static int full2_0__2 = 0x7f020137;
        public static int full2_0__3 = 0x7f020138;
        public static int full2_0__4 = 0x7f020139;
        public static int full2_0__5 = 0x7f02013a;
        public static int full2_0__6 = 0x7f02013b;
        public static int full2_0__7 = 0x7f02013c;
        
        public static int full2_1__0 = 0x7f02013d;
        public static int full2_1__1 = 0x7f02013e;
        public static int full2_1__2 = 0x7f02013f;
        public static int full2_1__3 = 0x7f020140;
        public static int full2_1__4 = 0x7f020141;
        public static int full2_1__5 = 0x7f020142;
        public static int full2_1__6 = 0x7f020143;
        public static int full2_1__7 = 0x7f020144;
        
        public static int full2_3__0 = 0x7f020145;
        public static int full2_3__1 = 0x7f020146;
        public static int full2_3__2 = 0x7f020147;
        public static int full2_3__3 = 0x7f020148;
        public static int full2_3__4 = 0x7f020149;
        public static int full2_3__5 = 0x7f02014a;
        public static int full2_3__6 = 0x7f02014b;
        public static int full2_3__7 = 0x7f02014c;
        
        public static int full3_0__0 = 0x7f02014d;
        public static int full3_0__1 = 0x7f02014e;
        public static int full3_0__2 = 0x7f02014f;
        public static int full3_0__3 = 0x7f020150;
        public static int full3_0__4 = 0x7f020151;
        public static int full3_0__5 = 0x7f020152;
        public static int full3_0__6 = 0x7f020153;
        public static int full3_0__7 = 0x7f020154;
        
        public static int full3_2__0 = 0x7f020155;
        public static int full3_2__1 = 0x7f020156;
        public static int full3_2__2 = 0x7f020157;
        public static int full3_2__3 = 0x7f020158;
        public static int full3_2__4 = 0x7f020159;
        public static int full3_2__5 = 0x7f02015a;
        public static int full3_2__6 = 0x7f02015b;
        public static int full3_2__7 = 0x7f02015c;
        
        public static int full3_4__0 = 0x7f02015d;
        public static int full3_4__1 = 0x7f02015e;
        public static int full3_4__2 = 0x7f02015f;
        public static int full3_4__3 = 0x7f020160;
        public static int full3_4__4 = 0x7f020161;
        public static int full3_4__5 = 0x7f020162;
        public static int full3_4__6 = 0x7f020163;
        public static int full3_4__7 = 0x7f020164;
        
        public static int full4_3__0 = 0x7f020165;
        public static int full4_3__1 = 0x7f020166;
        public static int full4_3__2 = 0x7f020167;
        public static int full4_3__3 = 0x7f020168;
        public static int full4_3__4 = 0x7f020169;
        public static int full4_3__5 = 0x7f02016a;
        public static int full4_3__6 = 0x7f02016b;
        public static int full4_3__7 = 0x7f02016c;
        
        public static int full4_5__0 = 0x7f02016d;
        public static int full4_5__1 = 0x7f02016e;
        public static int full4_5__2 = 0x7f02016f;
        public static int full4_5__3 = 0x7f020170;
        public static int full4_5__4 = 0x7f020171;
        public static int full4_5__5 = 0x7f020172;
        public static int full4_5__6 = 0x7f020173;
        public static int full4_5__7 = 0x7f020174;
        
        public static int full5_0__0 = 0x7f020175;
        public static int full5_0__1 = 0x7f020176;
        public static int full5_0__2 = 0x7f020177;
        public static int full5_0__3 = 0x7f020178;
        public static int full5_0__4 = 0x7f020179;
        public static int full5_0__5 = 0x7f02017a;
        public static int full5_0__6 = 0x7f02017b;
        public static int full5_0__7 = 0x7f02017c;
        
        public static int full5_4__0 = 0x7f02017d;
        public static int full5_4__1 = 0x7f02017e;
        public static int full5_4__2 = 0x7f02017f;
        public static int full5_4__3 = 0x7f020180;
        public static int full5_4__4 = 0x7f020181;
        public static int full5_4__5 = 0x7f020182;
        public static int full5_4__6 = 0x7f020183;
        public static int full5_4__7 = 0x7f020184;
        
        public static int full5_6__0 = 0x7f020185;
        public static int full5_6__1 = 0x7f020186;
        public static int full5_6__2 = 0x7f020187;
        public static int full5_6__3 = 0x7f020188;
        public static int full5_6__4 = 0x7f020189;
        public static int full5_6__5 = 0x7f02018a;
        public static int full5_6__6 = 0x7f02018b;
        public static int full5_6__7 = 0x7f02018c;
        
        public static int full6_5__0 = 0x7f02018d;
        public static int full6_5__1 = 0x7f02018e;
        public static int full6_5__2 = 0x7f02018f;
        public static int full6_5__3 = 0x7f020190;
        public static int full6_5__4 = 0x7f020191;
        public static int full6_5__5 = 0x7f020192;
        public static int full6_5__6 = 0x7f020193;
        public static int full6_5__7 = 0x7f020194;
        
        public static int full6_7__0 = 0x7f020195;
        public static int full6_7__1 = 0x7f020196;
        public static int full6_7__2 = 0x7f020197;
        public static int full6_7__3 = 0x7f020198;
        public static int full6_7__4 = 0x7f020199;
        public static int full6_7__5 = 0x7f02019a;
        public static int full6_7__6 = 0x7f02019b;
        public static int full6_7__7 = 0x7f02019c;
        
        public static int full7_6__0 = 0x7f02019d;
        public static int full7_6__1 = 0x7f02019e;
        public static int full7_6__2 = 0x7f02019f;
        public static int full7_6__3 = 0x7f0201a0;
        public static int full7_6__4 = 0x7f0201a1;
        public static int full7_6__5 = 0x7f0201a2;
        public static int full7_6__6 = 0x7f0201a3;
        public static int full7_6__7 = 0x7f0201a4;
        
        public static int full7_8__0 = 0x7f0201a5;
        public static int full7_8__1 = 0x7f0201a6;
        public static int full7_8__2 = 0x7f0201a7;
        public static int full7_8__3 = 0x7f0201a8;
        public static int full7_8__4 = 0x7f0201a9;
        public static int full7_8__5 = 0x7f0201aa;
        public static int full7_8__6 = 0x7f0201ab;
        public static int full7_8__7 = 0x7f0201ac;
        
        public static int full8_7__0 = 0x7f0201ad;
        public static int full8_7__1 = 0x7f0201ae;
        public static int full8_7__2 = 0x7f0201af;
        public static int full8_7__3 = 0x7f0201b0;
        public static int full8_7__4 = 0x7f0201b1;
        public static int full8_7__5 = 0x7f0201b2;
        public static int full8_7__6 = 0x7f0201b3;
        public static int full8_7__7 = 0x7f0201b4;
        
        public static int full8_9__0 = 0x7f0201b5;
        public static int full8_9__1 = 0x7f0201b6;
        public static int full8_9__2 = 0x7f0201b7;
        public static int full8_9__3 = 0x7f0201b8;
        public static int full8_9__4 = 0x7f0201b9;
        public static int full8_9__5 = 0x7f0201ba;
        public static int full8_9__6 = 0x7f0201bb;
        public static int full8_9__7 = 0x7f0201bc;
        
        public static int full9_0__0 = 0x7f0201bd;
        public static int full9_0__1 = 0x7f0201be;
        public static int full9_0__2 = 0x7f0201bf;
        public static int full9_0__3 = 0x7f0201c0;
        public static int full9_0__4 = 0x7f0201c1;
        public static int full9_0__5 = 0x7f0201c2;
        public static int full9_0__6 = 0x7f0201c3;
        public static int full9_0__7 = 0x7f0201c4;
        
        public static int full9_8__0 = 0x7f0201c5;
        public static int full9_8__1 = 0x7f0201c6;
        public static int full9_8__2 = 0x7f0201c7;
        public static int full9_8__3 = 0x7f0201c8;
        public static int full9_8__4 = 0x7f0201c9;
        public static int full9_8__5 = 0x7f0201ca;
        public static int full9_8__6 = 0x7f0201cb;
        public static int full9_8__7 = 0x7f0201cc;
    }

    public static final class layout {
        public static int activity_test = 0x7f030019;
        public static int inc_flip_timer = 0x7f03003f;
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f080006;
        public static int activity_vertical_margin = 0x7f080007;
        
        public static int digitHeight = 0x7f080011;
        public static int digitWidth = 0x7f080012;
        public static int bitmapHeight = 0x7f080010;
    }
    
    public static final class integer{
    	public static int animationSpeed = 0x7f070002;
    }

    public static final class anim {
    
        public static int flip_0_1 = 0x7f040013;
        public static int flip_0_5 = 0x7f040014;
        public static int flip_0_9 = 0x7f040015;
        
        public static int flip_1_0 = 0x7f040016;
        public static int flip_1_2 = 0x7f040017;
        
        public static int flip_2_0 = 0x7f040018;
        public static int flip_2_1 = 0x7f040019;
        public static int flip_2_3 = 0x7f04001a;
        
        public static int flip_3_0 = 0x7f04001b;
        public static int flip_3_2 = 0x7f04001c;
        public static int flip_3_4 = 0x7f04001d;
        
        public static int flip_4_3 = 0x7f04001e;
        public static int flip_4_5 = 0x7f04001f;
        
        public static int flip_5_0 = 0x7f040020;
        public static int flip_5_4 = 0x7f040021;
        public static int flip_5_6 = 0x7f040022;
        
        public static int flip_6_5 = 0x7f040023;
        public static int flip_6_7 = 0x7f040024;
        
        public static int flip_7_6 = 0x7f040025;
        public static int flip_7_8 = 0x7f040026;
        
        public static int flip_8_7 = 0x7f040027;
        public static int flip_8_9 = 0x7f040028;
        
        public static int flip_9_0 = 0x7f040029;
        public static int flip_9_8 = 0x7f04002a;	
    }

    public static final class id {
        public static int flipTimer =  0x7f0d0062;
        
        public static int anc_buttons = 0x7f0d0063;
        public static int anc_buttons2 = 0x7f0d0064;
        
        public static int dcMinute1 = 0x7f0d010f;
        public static int dcMinute2 = 0x7f0d0110;
        public static int dcSecond1 = 0x7f0d0111;
        public static int dcSecond2= 0x7f0d0112; 
    }
}
