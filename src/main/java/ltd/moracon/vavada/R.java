package ltd.moracon.vavada;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black = 0x7f050021;

    public static final int ic_launcher_background = 0x7f05006d;

    public static final int purple_200 = 0x7f0502e8;

    public static final int purple_500 = 0x7f0502e9;

    public static final int purple_700 = 0x7f0502ea;

    public static final int teal_200 = 0x7f0502f7;

    public static final int teal_700 = 0x7f0502f8;

    public static final int white = 0x7f0502fb;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_launcher_background = 0x7f0700a2;

    public static final int ic_launcher_foreground = 0x7f0700a3;

    public static final int nointernet = 0x7f0700e8;
  }

  public static final class id {
    private id() {}

    public static final int btnReconnect = 0x7f080070;

    public static final int constraintContent = 0x7f080090;

    public static final int constraintNoInternet = 0x7f080091;

    public static final int ivNoInternet = 0x7f0800ff;

    public static final int myProgressBar = 0x7f08014e;

    public static final int myWebView = 0x7f08014f;

    public static final int relativeLayout = 0x7f08017d;

    public static final int textNoInternet = 0x7f0801e3;

    public static final int textNoInternet2 = 0x7f0801e4;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main = 0x7f0b001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0d0000;

    public static final int ic_launcher_foreground = 0x7f0d0001;

    public static final int ic_launcher_round = 0x7f0d0002;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f10001c;

    public static final int app_website = 0x7f10001d;

    public static final int default_web_client_id = 0x7f10003c;

    public static final int gcm_defaultSenderId = 0x7f100043;

    public static final int google_api_key = 0x7f100044;

    public static final int google_app_id = 0x7f100045;

    public static final int google_crash_reporting_api_key = 0x7f100046;

    public static final int google_storage_bucket = 0x7f100047;

    public static final int project_id = 0x7f1000b5;
  }

  public static final class style {
    private style() {}

    public static final int Theme_VAVADAMoraconLtd = 0x7f11027c;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f130000;

    public static final int data_extraction_rules = 0x7f130001;
  }
}
