/*
 * Adds a branch through the store-management screens and checks it in two places. In the list,
 * which must grow from two rows to three with the new name last. In the stub's Branches table,
 * where contact, phone and address must match what was typed.
 */
package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageStoreTest {

    /** 设置 → 门店管理 → + → name, contact, phone, address → 保存 → the branch lists and is stored. */
    @Test
    public void newBranchLists() {
        // The server handle is kept so the new branch can be looked up in the Branches table.
        StubServer srv = TestStub.start();
        login(loginScreen(), "80001001", "1001", "111111");
        ManageSystemActivity settings = Robolectric.buildActivity(ManageSystemActivity.class).setup().get();
        tap(settings, R.id.rlStore);
        ManageStoreActivity stores = next(settings, ManageStoreActivity.class);
        ListView list = stores.findViewById(R.id.lvUser);
        // The stub starts with two branches, so a third row shows that the save reached the list.
        waitFor(() -> list.getAdapter().getCount() == 2);

        tap(stores, R.id.ivAdd);
        // The intent is peeked so it stays queued for next() and can carry the result back to the
        // list screen.
        Intent asked = shadowOf(stores).peekNextStartedActivityForResult().intent;
        NewStoreActivity store = next(stores, NewStoreActivity.class);
        type(store, R.id.tvStoreName, "西门分店");
        type(store, R.id.tvUserName, "周强");
        type(store, R.id.tvPhone, "13800000003");
        type(store, R.id.tvAdress, "西门路3号");
        tap(store, R.id.tvSave);
        waitFor(store::isFinishing);
        // Result code 2 is what the list screen is then given.
        assertEquals(2, shadowOf(store).getResultCode());

        // The result is handed to the list screen explicitly, and the list reloads.
        shadowOf(stores).receiveResult(asked, 2, null);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("西门分店", ((User) list.getAdapter().getItem(2)).name);
        JsonObject row = srv.find("Branches", "BranchName", "西门分店");
        // The three stored fields are joined so that a single assertion shows every mismatch at
        // once.
        assertEquals("周强 13800000003 西门路3号", row.get("Contacts").getAsString() + " " + row.get("Phone").getAsString()
                + " " + row.get("Address").getAsString());
    }
}
