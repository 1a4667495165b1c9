/*
 * Hosts the setup wizard as a stack of ScreenWizardBase fragments, showing the top one in
 * wizard_container. onCreate picks the first screen from a SCREEN extra or from account state in
 * AppPrefs, then pushes and shows it. pushScreen, replaceScreen, resetToScreen and back handling
 * change the stack and then show its top. An invite token from the intent goes either into a new
 * screen's arguments or stays pending for onPostResume. A screen-dim wake lock and a static
 * instance reference are held while the activity is resumed.
 */
package com.telnonex.applications.serenity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.fragment.app.FragmentTransaction;

import com.telnonex.applications.serenity.connectedapps.FitnessAppWorker;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.RedeemCode;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

import java.util.Stack;

public class WizardActivity extends ActivityBase {

    private PowerManager.WakeLock wakeLock = null;
    /**
     * The bottom element is the root screen and the top is the one shown. getCurrentScreen peeks
     * at the top, and peek throws EmptyStackException on an empty stack.
     */
    private Stack<ScreenWizardBase> screenStack = new Stack<ScreenWizardBase>();
    private String inviteToken;
    /**
     * Set in onResume and cleared in onPause, so getInstance returns null once the activity has
     * paused.
     */
    private static WizardActivity instance;

    @Override
    public ScreenFragment getCurrentFragment() {
        return getCurrentScreen();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate and setContentView so that it reaches every
        // inflated view.
        AppPrefs.applyTheme((Activity) this);
        super.onCreate(bundle);

        if (SleepzApplication.getServerConfig() == null) {
            ConfigManager.loadConfig(this);
        }

        setContentView(R.layout.activity_wizard);

        ScreenWizardBase screen = null;

        // The SCREEN extra must name a WizardScreen constant, because valueOf throws on any other
        // string. Such a screen always gets a non-null bundle, so the invite token below is not
        // put into it.
        if (getIntent().hasExtra("SCREEN")) {
            WizardScreen screenType = WizardScreen.valueOf(getIntent().getStringExtra("SCREEN"));
            screen = screenType.createScreen();
            Bundle bundle1 = getIntent().getBundleExtra("ARGS");
            if (bundle1 != null) {
                screen.setArguments(bundle1);
            } else {
                screen.setArguments(new Bundle());
            }
        }

        // Fallback order: an account in normal state with a session goes to barcode preparation.
        // An unfinished wizard starts at the start screen. A finished wizard with no stored email
        // goes to WELCOME, since SKIP_ACTIVATION is true. Every other case goes to the account
        // chooser.
        if (screen == null) {
            if (AppPrefs.isAccountNormal() && hasSession()) {
                screen = WizardScreen.SCAN_BARCODE_PREPARE.createScreen();
            } else if (!AppPrefs.isWizardDone()) {
                screen = ScreenWizardBase.getStartScreen().createScreen();
            } else if (AppPrefs.getUserEmail().isEmpty()) {
                if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {
                    screen = WizardScreen.WELCOME.createScreen();
                } else {
                    screen = WizardScreen.ACTIVATION_CODE_ENTRY.createScreen();
                }
            } else {
                screen = WizardScreen.ACCOUNT_CHOOSE.createScreen();
            }
        }

        readInviteToken(getIntent());
        // Only a screen without arguments receives the token here. The field is then cleared so
        // onPostResume does not act on it again; otherwise the token stays pending.
        if (screen.getArguments() == null) {
            Bundle inviteArgs = new Bundle();
            inviteArgs.putString("inviteToken", inviteToken);
            screen.setArguments(inviteArgs);
            inviteToken = null;
        }

        screenStack.push(screen);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.wizard_container, getCurrentScreen());
        trans.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here pairs with acquiring in onResume, so the lock is held only while the
        // activity is in the foreground.
        instance = null;

        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        stopService(new Intent(SleepzApplication.getInstance(), FitnessAppWorker.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only records the token; the screen change happens in the onPostResume that follows.
        readInviteToken(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;

        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WizardActivity");
            wakeLock.acquire();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        ThemedWizardActivity.launching = false;

        // The ordinal test relies on WizardScreen's declaration order: only screens declared up to
        // PROCESSOR_NOT_FOUND count. The redeem screen reuses the current screen's bundle. The
        // timeout branch compares the time since the session start with ConfigManager's wizard
        // timeout.
        if (inviteToken != null && getCurrentScreen().screen.ordinal() <= WizardScreen.PROCESSOR_NOT_FOUND.ordinal()) {
            // an invite arrived early in the flow: go to the redeem screen
            Bundle bundle = getCurrentScreen().getArguments();
            bundle.putString("inviteToken", inviteToken);
            inviteToken = null;
            resetToScreen(new RedeemCode(), bundle);
        } else if (isTopLevelWizard() &&
                (System.currentTimeMillis() - SleepzApplication.getSessionStartMs()) > ConfigManager.getWizardTimeout()) {
            // the wizard has been open too long: close it
            ThemedWizardActivity.launching = true;
            finish();
        }
    }

    /**
     * Goes back one screen: it pops the top and shows the screen beneath, or calls exitWizard when
     * only the root remains. It does nothing while the current screen reports busy.
     */
    public final void openNotificationSettings() {
        if (!getCurrentScreen().isBusy()) {
            if (screenStack.size() > 1) {
                screenStack.pop();
                showScreen(getCurrentScreen());
            } else {
                exitWizard();
            }
        }
    }

    public final void replaceScreen(ScreenWizardBase screen, Bundle bundle) {
        // On an empty stack the screen is simply pushed. Otherwise the top screen is swapped, so
        // the stack depth stays the same.
        if (screenStack.size() > 0) {
            screenStack.pop();
        }
        screen.setArguments(bundle);
        pushScreen(screen);
    }

    /**
     * Example: with [root, A, B], both A and B are popped, leaving [root, new].
     */
    public final void resetToScreen(ScreenWizardBase screen, Bundle bundle) {
        // The stack is cut back to its root, and the new screen is pushed on top of it.
        while (screenStack.size() > 1) {
            screenStack.pop();
        }
        screen.setArguments(bundle);
        pushScreen(screen);
    }

    public void exitWizard() {
        // Marking the wizard done first means a later onCreate without a SCREEN extra skips the
        // start screen branch.
        AppPrefs.markWizardDone();
        SleepzApplication.openAppropriateScreen(this);
        ThemedWizardActivity.launching = true;
        finish();
    }

    public boolean isRootScreen() {
        return screenStack.size() == 1;
    }

    /**
     * The fragment transaction adds no back-stack entry; back navigation relies on screenStack
     * alone.
     */
    public void pushScreen(ScreenWizardBase screen) {
        screenStack.push(screen);
        showScreen(screen);
    }

    private void showScreen(ScreenWizardBase screen) {
        FragmentTransaction tour = getSupportFragmentManager().beginTransaction();
        tour.replace(R.id.wizard_container, screen);
        tour.commit();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while busy. A screen may handle it itself; if it doesn't, the root
        // screen lets the activity close and deeper screens pop one level.
        if (!getCurrentScreen().isBusy()) {
            if (getCurrentScreen().canHandleBack()) {
                getCurrentScreen().handleBack();
            } else {
                if (isRootScreen()) {
                    super.onBackPressed();
                } else {
                    openNotificationSettings();
                }
            }
        }
    }

    public ScreenWizardBase getCurrentScreen() {
        return screenStack.peek();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 325 is handled. A granted coarse-location permission triggers a
        // last-location request, and the current screen is notified whether or not anything was
        // granted.
        if (requestCode == 325) {
            int index = 0;
            for (String permission : permissions) {
                if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        SleepzApplication.getInstance().requestLastLocation();
                        break;
                    }
                }
                index++;
            }

            ScreenWizardBase currentScreen = getCurrentScreen();
            if (currentScreen != null) {
                currentScreen.onPermissionsGranted();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void readInviteToken(Intent intent) {
        inviteToken = intent.getStringExtra("inviteToken");
    }

    public boolean isTopLevelWizard() {
        // Only ThemedWizardActivity can be top-level. A root screen in SOB mode, or one of the
        // four listed screens, makes it not top-level, while an empty stack counts as top-level.
        // This decides whether onPostResume applies the timeout.
        if (this instanceof ThemedWizardActivity) {
            if (screenStack.size() != 0) {
                ScreenWizardBase screen = screenStack.get(0);
                WizardScreen thisScreen = screen.screen;

                if (screen.getMode() == IntroScreenFlow.FlowMode.SOB
                        || thisScreen == WizardScreen.REPLACE_BED_DISCLAIMER
                        || thisScreen == WizardScreen.RESTORE_START
                        || thisScreen == WizardScreen.SCAN_BARCODE_PREPARE
                        || thisScreen == WizardScreen.CHANGE_BED_NETWORK) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public static WizardActivity getInstance() {
        return instance;
    }
}
