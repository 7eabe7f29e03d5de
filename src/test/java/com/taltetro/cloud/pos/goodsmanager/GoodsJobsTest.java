package com.taltetro.cloud.pos.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.Item;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.tdhelper.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Goods management against the stub server: list and search, add, edit, price, picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded for real; one sandbox for the class, as the native library loads once
public class GoodsJobsTest {

    private StubServer srv;

    @Before
    public void start() throws Exception {
        srv = TestStub.start();
        srv.reset();
    }

    @Test
    public void listShowsTheFirstCategorysItemsAndSearches() throws Exception {
        GoodsListActivity screen = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.pullableListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter a = list.getAdapter();
        assertEquals(2, a.getCount());
        assertEquals("矿泉水550ml", ((Item) a.getItem(0)).ItemName);
        ((EditText) screen.findViewById(R.id.et_search)).setText("绿茶");
        Thread.sleep(250); // the box reloads 200 ms (wall clock) after the last keystroke
        waitFor(() -> list.getAdapter() != a && list.getAdapter().getCount() == 1);
        assertEquals("6901000000024", ((Item) list.getAdapter().getItem(0)).ItemCode);
    }

    @Test
    public void aNewItemIsHeldByTheServer() {
        category();
        AddGoodsActivity screen = open(AddGoodsActivity.class, AddGoodsActivity.AddNew, 0);
        ((EditText) screen.findViewById(R.id.et_itemcode)).setText("6909000000011");
        ((EditText) screen.findViewById(R.id.et_itemName)).setText("海苔卷");
        ((EditText) screen.findViewById(R.id.et_retailPrice)).setText("8.5");
        pickFirstCategory(screen);
        tap(screen.findViewById(R.id.tv_save));
        waitFor(() -> item("6909000000011") != null && screen.isFinishing());
        JsonObject held = item("6909000000011");
        assertEquals("海苔卷", held.get("ItemName").getAsString());
        assertEquals(8.5, held.get("SalePrice").getAsDouble(), 0);
        assertEquals(2, held.get("CategoryId").getAsLong());
    }

    @Test
    public void anItemWithoutCodeIsRefusedBeforeSending() {
        AddGoodsActivity screen = open(AddGoodsActivity.class, AddGoodsActivity.AddNew, 0);
        ((EditText) screen.findViewById(R.id.et_itemName)).setText("无码商品");
        tap(screen.findViewById(R.id.tv_save));
        assertEquals("条码不能输入为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_itemcode)).setText("6909000000028");
        ((EditText) screen.findViewById(R.id.et_itemName)).setText("");
        tap(screen.findViewById(R.id.tv_save));
        assertEquals("品名不能输入为空！", ShadowToast.getTextOfLatestToast());
        assertNull(item("6909000000028"));
    }

    @Test
    public void anEditedNameReachesTheServer() {
        AddGoodsActivity screen = open(AddGoodsActivity.class, AddGoodsActivity.AddUPDATE, 103);
        EditText name = screen.findViewById(R.id.et_itemName);
        waitFor(() -> "薯片原味70g".equals(name.getText().toString()));
        name.setText("薯片番茄味70g");
        tap(screen.findViewById(R.id.tv_save));
        waitFor(() -> "薯片番茄味70g".equals(item("6901000000031").get("ItemName").getAsString()));
        assertEquals(6.0, item("6901000000031").get("SalePrice").getAsDouble(), 0);
    }

    @Test
    public void aPictureFromTheDeviceBecomesTheItemsPictureOnTheListAndOnTheEditScreen() throws Exception {
        photo();
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.pullableListView);
        waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.ly_item).performLongClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_pic));
        waitFor(() -> "图片保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(item("6901000000017").get("ImagePath").getAsString().endsWith("/101.jpg"));

        AddGoodsActivity screen = open(AddGoodsActivity.class, AddGoodsActivity.AddUPDATE, 103);
        waitFor(() -> "薯片原味70g".equals(((EditText) screen.findViewById(R.id.et_itemName)).getText().toString()));
        tap(screen.findViewById(R.id.iv_proPic));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery));
        tap(screen.findViewById(R.id.tv_save));
        waitFor(() -> srv.find("ItemPictures", "ItemId", 103L) != null && screen.isFinishing());
        assertTrue(item("6901000000031").get("ImagePath").getAsString().endsWith("/103.jpg"));

        srv.reset();
        LsGoodsListAty lsList = Robolectric.buildActivity(LsGoodsListAty.class).setup().get();
        ListView lsRows = lsList.findViewById(R.id.pullableListView);
        waitFor(() -> lsRows.getChildCount() > 0);
        lsRows.getChildAt(0).findViewById(R.id.ly_item).performLongClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_pic));
        waitFor(() -> srv.table("ItemPictures").size() == 1);
    }

    @Test
    public void aCroppedCameraShotBecomesTheItemsPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddGoodsActivity screen = open(AddGoodsActivity.class, AddGoodsActivity.AddUPDATE, 103);
        waitFor(() -> "薯片原味70g".equals(((EditText) screen.findViewById(R.id.et_itemName)).getText().toString()));
        tap(screen.findViewById(R.id.iv_proPic));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_camera));
        // the camera and then the crop screen write their picture where they are told, as the system's would
        Intent camera = shadowOf(screen).getNextStartedActivity();
        jpeg(screen.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        jpeg(new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        tap(screen.findViewById(R.id.tv_save));
        waitFor(() -> srv.find("ItemPictures", "ItemId", 103L) != null && screen.isFinishing());
    }

    @Test
    public void aNewRetailPriceReachesTheServer() {
        Item it = new Item();
        it.ItemId = 102;
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PricingActivity.class).putExtra("Item", (java.io.Serializable) it);
        PricingActivity screen = Robolectric.buildActivity(PricingActivity.class, in).setup().get();
        EditText retail = screen.findViewById(R.id.et_retailPrice);
        waitFor(() -> retail.getText().toString().startsWith("3.5"));
        retail.setText("3.8");
        tap(screen.findViewById(R.id.tv_save));
        waitFor(() -> "价格修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3.8, item("6901000000024").get("SalePrice").getAsDouble(), 0);
    }

    @Test
    public void aScannedCodeFromTheCloudLibraryBecomesAnItem() throws Exception {
        category();
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.pullableListView);
        waitFor(() -> rows.getAdapter() != null);
        list.onActivityResult(GoodsListActivity.ScanRequest, 8561, new Intent().putExtra("code", "6902000000015"));
        Thread.sleep(250); // the box reloads 200 ms (wall clock) after the last keystroke
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvSure));
        Intent next = shadowOf(list).getNextStartedActivity();
        AddGoodsActivity screen = Robolectric.buildActivity(AddGoodsActivity.class, next).setup().get();
        assertEquals("苏打饼干400g", ((EditText) screen.findViewById(R.id.et_itemName)).getText().toString());
        pickFirstCategory(screen);
        tap(screen.findViewById(R.id.tv_save));
        waitFor(() -> item("6902000000015") != null);
        assertEquals(12.8, item("6902000000015").get("SalePrice").getAsDouble(), 0);
    }

    @Test
    public void theMnemonicIsTheNamesPinyinInitials() {
        AddGoodsActivity screen = open(AddGoodsActivity.class, AddGoodsActivity.AddNew, 0);
        ((EditText) screen.findViewById(R.id.et_itemName)).setText("矿泉水大瓶");
        EditText mnemonic = screen.findViewById(R.id.et_memoric);
        mnemonic.requestFocus();
        assertEquals("KQSDP", mnemonic.getText().toString());
    }

    private static void photo() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        jpeg(new FileOutputStream(new File(dir, "chips.jpg")));
    }

    private static void jpeg(OutputStream to) throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = to) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void category() {
        Category c = new Category();
        c.setCategoryId(2);
        c.setCode("02");
        c.setName("零食");
        c.save();
    }

    private static void pickFirstCategory(AddGoodsActivity screen) {
        tap(screen.findViewById(R.id.ly_category_view));
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView rows = pick.findViewById(R.id.lv_itemlist);
        tap(rows.getAdapter().getView(0, null, rows).findViewById(R.id.ly_item));
        tap(pick.findViewById(R.id.tv_confirm));
    }

    private JsonObject item(String code) {
        return srv.find("Items", "ItemCode", code);
    }

    private static <T extends android.app.Activity> T open(Class<T> c, int mode, long itemId) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("isCreate", mode).putExtra("ItemId", itemId);
        return Robolectric.buildActivity(c, in).setup().get();
    }

    /** A click after the looper has run, as a person's would: ButterKnife drops a click until then. */
    static void tap(android.view.View v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
