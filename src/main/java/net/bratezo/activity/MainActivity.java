package net.bratezo.activity;

/**
 * Launch target of the settings and sport screens; its own screen is not part of this build.
 */
public class MainActivity extends BaseActivity {
}
