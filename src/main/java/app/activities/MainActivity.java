package app.activities;

/**
 * The launcher screen. Start counting, last play resuming, permissions, ad settings and consent
 * are all done by {@link BaseActivity} for this class.
 */
public class MainActivity extends BaseActivity {
}
