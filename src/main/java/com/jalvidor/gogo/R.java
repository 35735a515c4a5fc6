package com.jalvidor.gogo;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int azul=0x7f070002;
        public static final int blanco=0x7f070003;
        public static final int rojo=0x7f070000;
        public static final int verde=0x7f070001;
    }
    public static final class drawable {
        public static final int fondo=0x7f020000;
        public static final int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static final int LLPpal=0x7f090000;
        public static final int btnCambiaMusica=0x7f090006;
        public static final int btnFemenino1=0x7f090003;
        public static final int btnMasculino2=0x7f090004;
        public static final int btnMusicaDefecto=0x7f090007;
        public static final int gruporb=0x7f090002;
        public static final int menu_settings=0x7f090008;
        public static final int textView1=0x7f090001;
        public static final int txtDescrip=0x7f090005;
    }
    public static final class layout {
        public static final int activity_principal=0x7f030000;
    }
    public static final class menu {
        public static final int activity_principal=0x7f080000;
    }
    public static final class raw {
        public static final int femenino1=0x7f040000;
        public static final int femenino2=0x7f040001;
        public static final int femenino3=0x7f040002;
        public static final int femenino4=0x7f040003;
        public static final int femenino5=0x7f040004;
        public static final int femenino6=0x7f040005;
        public static final int masculino1=0x7f040006;
        public static final int masculino2=0x7f040007;
        public static final int masculino3=0x7f040008;
        public static final int masculino4=0x7f040009;
        public static final int masculino5=0x7f04000a;
        public static final int masculino6=0x7f04000b;
        public static final int musiqueta=0x7f04000c;
        public static final int ralenti_yamaha_r6=0x7f04000d;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int cambia_musica=0x7f050007;
        public static final int des_inicio=0x7f050003;
        public static final int femenino=0x7f050005;
        public static final int hello_world=0x7f050001;
        public static final int masculino=0x7f050006;
        public static final int menu_settings=0x7f050002;
        public static final int musica=0x7f050009;
        public static final int musica_defecto=0x7f050008;
        public static final int tipo_publico=0x7f050004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
