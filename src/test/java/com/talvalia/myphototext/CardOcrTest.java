/*
 * Robolectric checks of the three card recognition screens. Each screen is opened with a picture
 * written into a temporary folder, under the extra key the home screen uses. Results are read from
 * the shared text_result field. The driving and business licence screens fill it later, so those
 * tests wait until it is non-empty. Other tests cover the view and print buttons and the two
 * checks made before printing.
 */
package com.talvalia.myphototext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardOcrTest {

    /**
     * Driving licence fields as label-value lines; the tests add or leave out a closing 至 line to
     * check how the validity period is joined.
     */
    private static final String DRIVER = "证号：110101199001011234\n姓名：张三\n性别：男\n国籍：中国\n"
            + "住址：北京市东城区\n发证单位：北京市公安局\n出生日期：19900101\n初次领证日期：20100101\n"
            + "准驾车型：C1\n有效期限：20160101\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens screen as the home does, with a picture whose recognised text is text. */
    private <T extends Activity> T open(Class<T> screen, String extra, String name, String text) throws Exception {
        String path = TestMedia.picture(folder.getRoot(), name, 80, 50, Color.GRAY, text);
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra(extra, path)).setup().get();
        // Runs work the screen posted to the main thread during setup, so synchronous results are
        // in place when open returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String result(Activity activity) {
        return ((EditText) activity.findViewById(R.id.text_result)).getText().toString();
    }

    @Test
    public void bankCardShowsNumberBankAndTypeAndPrints() throws Exception {
        ShadowEnvironment.addExternalDir("ext0");
        // The two cards differ in the colon after the number label, ASCII in one and full-width in
        // the other, yet both give the same output shape, so either colon is accepted. Type 1
        // shows as 借记卡 and type 2 as 信用卡.
        OCRBankCardActivity debit = open(OCRBankCardActivity.class, "imagebankcard", "debit.png",
                "bank_card_number: 6222 0210 0104 3958\nbank_name：工商银行\nbank_card_type：1\n");
        assertEquals("银行卡号: 6222 0210 0104 3958\n\n银行名称: 工商银行\n\n银行类型: 借记卡\n", result(debit));
        OCRBankCardActivity credit = open(OCRBankCardActivity.class, "imagebankcard", "credit.png",
                "bank_card_number：4392 2500 1234 5678\nbank_name：招商银行\nbank_card_type：2\n");
        assertEquals("银行卡号: 4392 2500 1234 5678\n\n银行名称: 招商银行\n\n银行类型: 信用卡\n", result(credit));

        View image = credit.findViewById(R.id.img_show);
        // re_check toggles the picture: the first tap shows it, the second hides it again.
        credit.findViewById(R.id.re_check).performClick();
        assertEquals(View.VISIBLE, image.getVisibility());
        credit.findViewById(R.id.re_check).performClick();
        assertEquals(View.GONE, image.getVisibility());
        credit.findViewById(R.id.re_print).performClick();
        // A non-zero width means printing made the hidden picture visible and laid out again.
        assertTrue(image.getWidth() > 0);
    }

    @Test
    public void drivingLicenceShowsItsFieldsAndPrintsBelowAndroid11() throws Exception {
        // The output starts with a fixed heading line, and the 至 line's value is joined onto the
        // 有效期限 value with " 至 " between them.
        OCRDriverActivity driver = open(OCRDriverActivity.class, "imagedriver", "driver.png", DRIVER + "至：20220101\n");
        TestMedia.waitFor(() -> !result(driver).isEmpty());
        assertEquals("中华人民共和国机动车驾驶证\n证号：110101199001011234\n姓名：张三\n性别：男\n国籍：中国\n"
                + "住址：北京市东城区\n发证单位：北京市公安局\n出生日期：19900101\n初次领证日期：20100101\n"
                + "准驾车型：C1\n有效期限：20160101 至 20220101\n", result(driver));

        // Printing on this screen is checked with the device set to Android 10, matching the test
        // name's below-Android-11 case.
        TestMedia.android10();
        driver.findViewById(R.id.re_print).performClick();
        assertTrue(driver.findViewById(R.id.img_show).getWidth() > 0);
    }

    @Test
    public void businessLicenceShowsItsFields() throws Exception {
        OCRLicenseActivity license = open(OCRLicenseActivity.class, "imagelicense", "license.png",
                "社会信用代码：91110000MA01ABCD2X\n经营范围：软件开发\n单位名称：某某科技有限公司\n法人：李四\n"
                        + "注册资本：100万元\n有效期：长期\n核准日期：2020年01月02日\n成立日期：2019年05月06日\n"
                        + "地址：北京市海淀区\n登记机关：海淀区市场监督管理局\n类型：有限责任公司\n");
        TestMedia.waitFor(() -> !result(license).isEmpty());
        // The screen writes a fixed field order and relabels several fields, e.g. 社会信用代码 becomes
        // 统一社会信用代码 and 法人 becomes 法定代表人, so the output order does not follow the input.
        assertEquals("营业执照\n统一社会信用代码：91110000MA01ABCD2X\n名称：某某科技有限公司\n类型：有限责任公司\n"
                + "法定代表人：李四\n经营范围：软件开发\n注册资本：100万元\n成立日期：2019年05月06日\n营业期限：长期\n"
                + "住所：北京市海淀区\n登记机关：海淀区市场监督管理局\n核准日期：2020年01月02日\n", result(license));
    }

    @Test
    public void responseMissingAFieldShowsTheOthers() throws Exception {
        OCRDriverActivity driver = open(OCRDriverActivity.class, "imagedriver", "partial.png", DRIVER);
        TestMedia.waitFor(() -> !result(driver).isEmpty());
        // Without the 至 line, the period still gets " 至 " with nothing after it.
        assertTrue(result(driver).endsWith("\n准驾车型：C1\n有效期限：20160101 至 \n"));
        OCRLicenseActivity license = open(OCRLicenseActivity.class, "imagelicense", "partial-licence.png",
                "单位名称：某某科技有限公司\n法人：李四\n");
        TestMedia.waitFor(() -> !result(license).isEmpty());
        // Every missing licence field keeps its label with an empty value, so the template always
        // comes out complete.
        assertEquals("营业执照\n统一社会信用代码：\n名称：某某科技有限公司\n类型：\n法定代表人：李四\n经营范围：\n"
                + "注册资本：\n成立日期：\n营业期限：\n住所：\n登记机关：\n核准日期：\n", result(license));
    }

    @Test
    public void printNeedsAPictureAndAllFilesAccess() throws Exception {
        // Built without any extra, so there is no picture and print must stop at the toast.
        OCRLicenseActivity empty = Robolectric.buildActivity(OCRLicenseActivity.class).setup().get();
        empty.findViewById(R.id.re_print).performClick();
        assertEquals("请先扫描证件", ShadowToast.getTextOfLatestToast());

        // With all-files access refused, print first asks through the two-button dialog, and its
        // yes button sends the user to the system screen for that permission.
        TestMedia.refuseAllFilesAccess();
        OCRBankCardActivity card = open(OCRBankCardActivity.class, "imagebankcard", "card.png", "bank_card_type：1\n");
        card.findViewById(R.id.re_print).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_yes).performClick();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(card).getNextStartedActivity().getAction());
    }
}
