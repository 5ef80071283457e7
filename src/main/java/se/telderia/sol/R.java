package se.telderia.sol;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050000;
        public static final int purple=0x7f050001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int logo=0x7f020001;
    }
    public static final class id {
        public static final int imageView1=0x7f070000;
        public static final int progressAverageSpeed=0x7f070003;
        public static final int progressBar=0x7f070002;
        public static final int progressTimeRemaining=0x7f070004;
        public static final int statusText=0x7f070001;
    }
    public static final class layout {
        public static final int bootstrap=0x7f030000;
    }
    public static final class raw {
        public static final int data=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int text_extracting_resources=0x7f060002;
        public static final int text_extraction_failed_text=0x7f060005;
        public static final int text_extraction_failed_title=0x7f060004;
        public static final int text_starting=0x7f060003;
        public static final int text_verifying_resources=0x7f060001;
    }
}
