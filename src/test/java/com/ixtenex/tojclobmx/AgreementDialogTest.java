/*
 * Robolectric tests for the two agreement dialogs: their layouts and sizes on given screen
 * qualifiers, button texts and visibility, the check box that gates the positive click,
 * channel-based negative wording, policy links, back-key handling and the public lookup helpers.
 * Each test gets a fresh host Activity from setUp, after the shared McSdkManager channel is reset.
 * It shows a dialog, finds its views by tag through the helper methods and asserts on them. Clicks
 * records listener calls in order, so a test can compare the whole sequence at once.
 */
package com.ixtenex.tojclobmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtenex.McSdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AgreementDialogTest {

    /**
     * Qualifiers for an 800x480 landscape screen at mdpi, where one dp is one pixel, so the size
     * assertions below read as plain pixel counts.
     */
    private static final String LANDSCAPE = "w800dp-h480dp-land-mdpi";

    private Activity activity;
    /**
     * JUnit makes a new test instance for each test method, so this recorder starts empty in every
     * test.
     */
    private final Clicks clicks = new Clicks();

    /**
     * One recorder implements both dialogs' listener interfaces, so the same object can be
     * attached to either dialog and a test sees all their calls in one list.
     */
    static class Clicks implements AgreementDialog1.OnClickBottomListener,
            AgreementDialog2.OnClickBottomListener {
        /**
         * Names of the callbacks in the order they fired; tests compare this with an expected
         * list.
         */
        final List<String> seen = new ArrayList<>();

        @Override
        public void onPositiveClick() {
            seen.add("positive");
        }

        @Override
        public void onNegtiveClick() {
            seen.add("negtive");
        }
    }

    /** A host whose assets come from another AssetManager, to try other config.txt values. */
    public static class OtherAssetsActivity extends Activity {
        /**
         * When set before the activity is set up, this replaces the host's resources; while it is
         * null the normal resources are used.
         */
        Resources resources;

        @Override
        public Resources getResources() {
            return resources != null ? resources : super.getResources();
        }
    }

    @Before
    public void setUp() {
        // The manager is a process-wide singleton and one test changes its channel, so it is
        // cleared here to keep the tests independent of run order.
        McSdkManager.getInstance().umChannel = "";
        // setup() drives the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Searches the dialog's decor view by tag and gives null if nothing matches; the cast is
     * unchecked, so a wrong expected type fails with ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Dialog dialog, String tag) {
        return (T) dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * These wrappers around view() throw NullPointerException when the tag is absent, which fails
     * the test.
     */
    private static ViewGroup.LayoutParams params(Dialog dialog, String tag) {
        return ((View) view(dialog, tag)).getLayoutParams();
    }

    private static String text(Dialog dialog, String tag) {
        return ((TextView) view(dialog, tag)).getText().toString();
    }

    private static int visibility(Dialog dialog, String tag) {
        return ((View) view(dialog, tag)).getVisibility();
    }

    @Test
    @Config(qualifiers = LANDSCAPE)
    public void dialog1ShowsItsLayoutWithTextsAndTitleImage() {
        AgreementDialog1 dialog = new AgreementDialog1(activity).setTitle("标题").setMessage("内容");
        dialog.show();

        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // 400 is half the 800-pixel screen width, and the scroll height of 96 is one fifth of the
        // 480-pixel height.
        assertEquals(400, dialog.lay.getLayoutParams().width);
        assertEquals(400, params(dialog, "scrollTextView_sdk").width);
        assertEquals(96, params(dialog, "scrollTextView_sdk").height);
        // The title image background must be a bitmap drawable holding a loaded bitmap, or this
        // cast or assertion fails.
        assertNotNull(((BitmapDrawable) ((View) view(dialog, "title_image")).getBackground()).getBitmap());
        assertEquals("标题", text(dialog, "title_sdk"));
        assertEquals("内容", text(dialog, "message_sdk"));
        assertEquals("同意", text(dialog, "positive_sdk"));
        assertEquals("不同意", text(dialog, "negtive_sdk"));
        // With no image resource set the image view stays hidden, and the agree box is shown
        // unchecked.
        assertEquals(View.GONE, visibility(dialog, "image_sdk"));
        assertEquals(View.VISIBLE, visibility(dialog, "agree_CheckBox"));
        assertFalse(((CheckBox) view(dialog, "agree_CheckBox")).isChecked());

        // Showing again after these setters checks that show() reapplies settings: the image
        // appears, single mode hides the negative button and its divider, and an empty title hides
        // the title view.
        dialog.setImageResId(android.R.drawable.ic_dialog_info).setSingle(true).setTitle("");
        dialog.show();
        assertEquals(View.VISIBLE, visibility(dialog, "image_sdk"));
        assertEquals(View.GONE, visibility(dialog, "negtive_sdk"));
        assertEquals(View.GONE, visibility(dialog, "column_line_sdk"));
        assertEquals(View.GONE, visibility(dialog, "title_sdk"));
    }

    @Test
    @Config(qualifiers = LANDSCAPE)
    public void dialog2IsSizedFromTheHeightAndShowsAgreeImageWithoutPositiveText() {
        AgreementDialog2 dialog = new AgreementDialog2(activity).setTitle("标题");
        dialog.show();

        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // 600 is 1.25 times the 480-pixel screen height, and the scroll width of 540 is nine
        // tenths of that dialog width.
        assertEquals(600, dialog.lay.getLayoutParams().width);
        assertEquals(540, params(dialog, "scrollTextView_sdk").width);
        assertEquals(96, params(dialog, "scrollTextView_sdk").height);
        assertEquals("标题", text(dialog, "title_sdk"));
        // With no positive text given, the positive button has an image background and an empty
        // label.
        assertNotNull(((BitmapDrawable) ((View) view(dialog, "positive_sdk")).getBackground()).getBitmap());
        assertEquals("", text(dialog, "positive_sdk"));
        assertEquals("不同意", text(dialog, "negtive_sdk"));

        // A positive text set later replaces the empty label once the dialog is shown again.
        dialog.setPositive("进入").setSingle(true);
        dialog.show();
        assertEquals("进入", text(dialog, "positive_sdk"));
        assertEquals(View.GONE, visibility(dialog, "negtive_sdk"));
        assertEquals(View.GONE, visibility(dialog, "column_line_sdk"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-port-mdpi")
    public void inPortraitBothDialogsTakeTheFullWidth() {
        AgreementDialog1 dialog1 = new AgreementDialog1(activity);
        dialog1.show();
        // On a 480x800 portrait screen both dialogs take the full 480 width and the scroll text is
        // 384 wide, four fifths of it; the heights differ, 400 being half of 800 for the first
        // dialog and 266 being 800 divided by three, rounded down, for the second.
        assertEquals(480, dialog1.lay.getLayoutParams().width);
        assertEquals(384, params(dialog1, "scrollTextView_sdk").width);
        assertEquals(400, params(dialog1, "scrollTextView_sdk").height);

        AgreementDialog2 dialog2 = new AgreementDialog2(activity);
        dialog2.show();
        assertEquals(480, dialog2.lay.getLayoutParams().width);
        assertEquals(384, params(dialog2, "scrollTextView_sdk").width);
        assertEquals(266, params(dialog2, "scrollTextView_sdk").height);
    }

    @Test
    public void positiveNeedsTheCheckedBoxElseToastsTheGameType() {
        AgreementDialog2 dialog = new AgreementDialog2(activity);
        dialog.show();
        View positive = view(dialog, "positive_sdk");

        // Before a listener and game type are set, a click with the box unchecked shows no toast.
        positive.performClick();
        assertEquals(0, ShadowToast.shownToastCount());

        dialog.setOnClickBottomListener(clicks).setDialogGameType("冒险");
        positive.performClick();
        // The toast ends with the game type passed to setDialogGameType, and the listener is not
        // called while the box is unchecked.
        assertEquals("您需要勾选同意才能进入冒险", ShadowToast.getTextOfLatestToast());
        assertTrue(clicks.seen.isEmpty());

        ((CheckBox) view(dialog, "agree_CheckBox")).setChecked(true);
        // Checking the box lets the same click reach onPositiveClick exactly once.
        positive.performClick();
        assertEquals(List.of("positive"), clicks.seen);
    }

    @Test
    public void negativeCallsOnNegtiveClickInBothDialogs() {
        // The same recorder on both dialogs collects one negative call from each, in order.
        AgreementDialog1 dialog1 = new AgreementDialog1(activity).setOnClickBottomListener(clicks);
        dialog1.show();
        ((View) view(dialog1, "negtive_sdk")).performClick();

        AgreementDialog2 dialog2 = new AgreementDialog2(activity).setOnClickBottomListener(clicks);
        dialog2.show();
        ((View) view(dialog2, "negtive_sdk")).performClick();

        assertEquals(List.of("negtive", "negtive"), clicks.seen);
    }

    @Test
    public void channelChoosesTheNegativeWordUnlessATextIsGiven() {
        AgreementDialog1 dialog = new AgreementDialog1(activity);
        // The channel XM_mi gives 退出, OPPO_store gives 拒绝 and huawei falls back to 不同意; each
        // show() reads the channel again.
        McSdkManager.getInstance().umChannel = "XM_mi";
        dialog.show();
        assertEquals("退出", text(dialog, "negtive_sdk"));

        McSdkManager.getInstance().umChannel = "OPPO_store";
        dialog.show();
        assertEquals("拒绝", text(dialog, "negtive_sdk"));

        McSdkManager.getInstance().umChannel = "huawei";
        dialog.show();
        assertEquals("不同意", text(dialog, "negtive_sdk"));

        // An explicit negative text wins over the channel word, even for XM_mi.
        dialog.setNegtive("离开");
        McSdkManager.getInstance().umChannel = "XM_mi";
        dialog.show();
        assertEquals("离开", text(dialog, "negtive_sdk"));

        // The second dialog also takes its word from the channel, which is still XM_mi at this
        // point.
        AgreementDialog2 dialog2 = new AgreementDialog2(activity);
        dialog2.show();
        assertEquals("退出", text(dialog2, "negtive_sdk"));
    }

    @Test
    public void checkAgreeZeroPreChecksAndHidesTheBox() throws Exception {
        // Builds a temporary archive holding assets/config.txt in the key and string form that
        // McSdkManager.getStr parses, so the dialog reads Check_Agree as 0.
        File config = File.createTempFile("config", ".apk");
        config.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(config))) {
            zip.putNextEntry(new ZipEntry("assets/config.txt"));
            zip.write("<key>Check_Agree</key>\n<string>0</string>\n".getBytes(StandardCharsets.UTF_8));
        }
        // Layers the resources archive at target/resources.ap_ with the temporary archive, so
        // layouts and images still resolve while config.txt comes from the test file.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(new File("target/resources.ap_").getAbsolutePath());
        assets.addAssetPath(config.getAbsolutePath());
        ActivityController<OtherAssetsActivity> controller = Robolectric.buildActivity(OtherAssetsActivity.class);
        Resources base = controller.get().getResources();
        // The resources are swapped in before setup(), so the activity uses them from its creation
        // onward.
        controller.get().resources = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
        controller.setup();

        AgreementDialog1 dialog = new AgreementDialog1(controller.get()).setOnClickBottomListener(clicks);
        dialog.show();
        // With Check_Agree set to 0 the box starts checked and hidden, so a positive click reaches
        // the listener without touching the box.
        assertTrue(((CheckBox) view(dialog, "agree_CheckBox")).isChecked());
        assertEquals(View.GONE, visibility(dialog, "agree_CheckBox"));
        ((View) view(dialog, "positive_sdk")).performClick();
        assertEquals(List.of("positive"), clicks.seen);
    }

    @Test
    public void policyLinksAreBlueAndOpenTheirTexts() {
        AgreementDialog2 dialog = new AgreementDialog2(activity);
        dialog.show();
        TextView agree = view(dialog, "agree_text");
        Spanned spanned = (Spanned) agree.getText();
        assertTrue(agree.getMovementMethod() instanceof LinkMovementMethod);

        // Each row holds the link text in the agreement line, the title of the dialog it opens and
        // the asset that dialog shows.
        String[][] links = {{"《隐私政策》", "隐私政策", "ysxy.txt"}, {"《用户服务协议》", "用户服务协议", "yhxy.txt"}};
        for (String[] link : links) {
            int start = spanned.toString().indexOf(link[0]);
            int end = start + link[0].length();
            // Exactly one clickable span must cover the link text, starting at its first character
            // and ending after its last.
            ClickableSpan[] click = spanned.getSpans(start, end, ClickableSpan.class);
            assertEquals(1, click.length);
            assertEquals(start, spanned.getSpanStart(click[0]));
            assertEquals(end, spanned.getSpanEnd(click[0]));
            ForegroundColorSpan[] color = spanned.getSpans(start, end, ForegroundColorSpan.class);
            // 0xFF0000FF is opaque blue in ARGB.
            assertEquals(0xFF0000FF, color[0].getForegroundColor());

            // The opened alert's title and message must match McSdkManager's policy dialogs; the
            // expected message is the asset read directly, which is empty if the asset is missing.
            click[0].onClick(agree);
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(link[1], shadowOf(shown).getTitle().toString());
            assertEquals(McSdkManager.getInstance().getAssetFile(activity, link[2]),
                    shadowOf(shown).getMessage().toString());
        }
    }

    @Test
    public void backFinishesTheHostActivityAndOtherKeysPassThrough() {
        AgreementDialog1 dialog = new AgreementDialog1(activity);
        dialog.show();
        // Keys other than back are not consumed and leave the host running.
        assertFalse(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.isFinishing());
        // Back is consumed and finishes the host activity.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());

        // A fresh host is needed because the first one is already finishing.
        Activity host2 = Robolectric.buildActivity(Activity.class).setup().get();
        AgreementDialog2 dialog2 = new AgreementDialog2(host2);
        dialog2.show();
        dialog2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host2.isFinishing());
    }

    @Test
    public void publicHelpersFindLayoutsViewsResourcesAndAssets() {
        AgreementDialog1 dialog = new AgreementDialog1(activity);
        // getAssetsLayout inflates a layout XML from an asset path and gives null for a path that
        // does not exist.
        View layout = dialog.getAssetsLayout("res/layout/common_dialog_layout_sdk_2.xml");
        assertTrue(dialog.getViewByTag(layout, "agree_text") instanceof TextView);
        assertNull(dialog.getAssetsLayout("res/layout/missing.xml"));

        // Each open XML parser holds a reference on the AssetManager until it is closed.
        AssetManager assets = activity.getAssets();
        // Reading the reference count before and after two inflations checks that each parser gets
        // closed; a parser left open would leave the count higher.
        int refs = ReflectionHelpers.getField(assets, "mNumRefs");
        dialog.getAssetsLayout("res/layout/common_dialog_layout_sdk_1.xml");
        new AgreementDialog2(activity).getAssetsLayout("res/layout/common_dialog_layout_sdk_2.xml");
        assertEquals(refs, (int) ReflectionHelpers.getField(assets, "mNumRefs"));

        // getResId is nonzero for an existing layout, while missing image and text assets give
        // null and an empty string.
        assertTrue(AgreementDialog1.getResId(activity, "common_dialog_layout_sdk_1", "layout") != 0);
        assertNull(dialog.getImageFromAssetsFile(activity, "missing.png"));
        assertEquals("", McSdkManager.getInstance().getAssetFile(activity, "missing.txt"));
    }
}
