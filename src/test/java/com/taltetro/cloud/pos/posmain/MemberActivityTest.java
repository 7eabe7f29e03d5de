/*
 * Opens MemberActivity with a "member" extra and checks three of its paths. The first is a search
 * by card number whose result goes back with result code 49 and a MemberInfo extra. The second is
 * the password change, which starts a screen with the member's id. The third is the NFC card read
 * on the V2_PRO terminal. Each test first logs in through MemberTestSupport.start, which also
 * stores the member categories and payments the screen reads.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.taltetro.tdhelper.Member;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    @Test
    public void aSaleTakesTheMemberFoundByCardNumber() {
        MemberTestSupport.start();
        // The screen is given an empty Member, so the member it returns comes from the search
        // alone.
        Intent i = new Intent().putExtra("member", new Member());
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.etSearch)).setText("8800001");
        click(a.findViewById(R.id.ivSearch));
        // svInfo turns visible once the search reply has filled the member's details; tvUse is
        // tapped only after that.
        waitFor(() -> a.findViewById(R.id.svInfo).getVisibility() == View.VISIBLE);
        click(a.findViewById(R.id.tvUse));
        assertEquals(49, shadowOf(a).getResultCode());
        MemberInfo m = (MemberInfo) shadowOf(a).getResultIntent().getSerializableExtra("member");
        assertEquals("M0001", m.Code);
        assertEquals("陈静", m.Name);
    }

    @Test
    public void theMemberOfTheSaleChangesItsOwnPassword() {
        MemberTestSupport.start();
        Member sold = new Member();   // the bill's member M0002, who has a password
        sold.MemberId = 2;
        sold.MemberCode = "M0002";
        sold.hasPwd = true;
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class, new Intent().putExtra("member", sold)).setup().get();
        click(a.findViewById(R.id.tvChangePwd));
        // The started screen receives the MemberId 2 of the Member passed in, as the long extra
        // "Id".
        assertEquals(2, shadowOf(a).getNextStartedActivity().getLongExtra("Id", 0));
    }

    @Test
    public void aCardThatIsNoMifareClassicIsRefusedOnTheNfcTerminal() {
        MemberTestSupport.start();
        ShadowBuild.setModel("V2_PRO");   // the terminal that reads member cards by NFC
        SysParm.setSystem("posType", "1");
        // The NFC feature and an enabled adapter are set together with the V2_PRO model and
        // posType "1" before the activity is built, so it finds NFC available when it is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        ActivityController<MemberActivity> c = Robolectric.buildActivity(MemberActivity.class,
                new Intent().putExtra("member", new Member())).setup();
        // The mock tag offers only NFC_A and no MifareClassic technology; newIntent delivers it as
        // a discovered tag before the read button is tapped.
        Tag nfcA = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NFC_A}, new Bundle[] {new Bundle()}, 0);
        c.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, nfcA));
        click(c.get().findViewById(R.id.tvReadCard));
        assertEquals("请勿移动卡", ShadowToast.getTextOfLatestToast());
    }
}
