package to.blend.mobile_app;

public final class R {
  private R() {}

  public static final class drawable {
    public static int android12splash = 0x7f080051;
    public static int background = 0x7f080052;
    public static int delete_icon = 0x7f080085;
    public static int discount_icon = 0x7f080086;
    public static int intercom_push_icon = 0x7f080131;
    public static int launch_background = 0x7f08014d;
    public static int quick_actions = 0x7f080165;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_background = 0x7f0e0001;
    public static int ic_launcher_foreground = 0x7f0e0002;
    public static int ic_launcher_round = 0x7f0e0003;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f11001e;
    public static int customer_io_api_key = 0x7f110050;
    public static int customer_io_in_app_org_id = 0x7f110051;
    public static int customer_io_site_id = 0x7f110052;
    public static int default_web_client_id = 0x7f110056;
    public static int facebook_app_id = 0x7f11008d;
    public static int facebook_client_token = 0x7f11008e;
    public static int fb_login_protocol_scheme = 0x7f110092;
    public static int firebase_database_url = 0x7f110094;
    public static int gcm_defaultSenderId = 0x7f110095;
    public static int google_api_key = 0x7f110096;
    public static int google_app_id = 0x7f110097;
    public static int google_crash_reporting_api_key = 0x7f110098;
    public static int google_storage_bucket = 0x7f110099;
    public static int project_id = 0x7f1102af;
    public static int segment_write_key = 0x7f1102b3;

    private string() {}
  }

  public static final class style {
    public static int LaunchTheme = 0x7f1200dc;
    public static int NormalTheme = 0x7f1200eb;

    private style() {}
  }

  public static final class xml {
    public static int filepaths = 0x7f140002;

    private xml() {}
  }
}
