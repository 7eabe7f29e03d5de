/*
 * Commits three bills for operator 1002's shift through the client bill commit endpoint, then
 * opens the shift report and checks the rows it builds from them. bill() builds each request body
 * from HttpHelper's post JSON, with one sale line and one pay flow per row of pays. The return
 * bill points at the first bill by SourceBillNo and by the HexId the server gave that bill's line,
 * so it can only be built after the first commit. The check code is switched to the 1002 session
 * for the test and set back to 1001 in finally, so tests that run afterwards keep the 1001
 * session.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.CheckMoneyData;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shift report sums the cashier's bills of the shift by payment: sales, change and returns. */
@RunWith(RobolectricTestRunner.class)
public class CheckMoneyActivityTest {

    /**
     * Each pays row is {PayFlag, PaymentId, PayAmt}, and the casts turn the first two into int and
     * long. Amount and SaleMoney are qty * price, so a negative qty gives a negative bill: -1 x
     * 2.0 = -2.0.
     */
    private static JSONObject bill(String no, int saleWay, String sourceNo, double qty, double price, double[][] pays) throws Exception {
        JSONObject line = new JSONObject().put("RowNo", 1).put("HexItemId", "65").put("ItemCode", "6901000000017")
                .put("OriginalPrice", price).put("Price", price).put("Qty", qty).put("Amount", qty * price).put("DiscountType", "None");
        JSONArray payArray = new JSONArray();
        for (double[] p : pays)
            payArray.put(new JSONObject().put("RowNo", payArray.length() + 1).put("PayFlag", (int) p[0])
                    .put("PaymentId", (long) p[1]).put("CurrencyId", 1).put("CurrencyRate", 1).put("PayAmt", p[2]));
        JSONObject b = new JSONObject().put("BillNo", no).put("SaleWay", saleWay).put("SaleMoney", qty * price)
                .put("SaleFlows", new JSONArray().put(line)).put("PayFlows", payArray);
        // Only the return bill carries SourceBillNo; a null sourceNo leaves the key out instead of
        // writing a JSON null.
        if (sourceNo != null) b.put("SourceBillNo", sourceNo);
        return HttpHelper.getPostJson(RuntimeEnvironment.getApplication()).put("Bill", b);
    }

    @Test
    public void theReportSumsTheShift() throws Exception {
        StubServer srv = MemberTestSupport.start();
        // the shift of operator 1002 (branch 2), who has sold nothing else
        srv.putSession("shift-1002", srv.sessionFor(srv.find("Operators", "Code", "1002")));
        // Every request after this carries the 1002 session's check code, so the report covers
        // only the three bills below.
        new CloudUtil().SetCheckCode("shift-1002");
        try {
            // The millisecond suffix means repeated runs against the same server do not commit the
            // same bill number twice.
            String no = "002" + System.currentTimeMillis();
            // 3 x 2.00 paid with 10.00 cash, 4.00 change; 1 x 2.00 by card; one of the first three returned
            assertNotNull(HttpHelper.RequestWithReturn(RuntimeEnvironment.getApplication(), "client/clientbill/commit",
                    bill(no + "1", 0, null, 3, 2.0, new double[][]{{0, 1, 10}, {2, 1, -4}}), null));
            assertNotNull(HttpHelper.RequestWithReturn(RuntimeEnvironment.getApplication(), "client/clientbill/commit",
                    bill(no + "2", 0, null, 1, 2.0, new double[][]{{0, 2, 2}}), null));
            JSONObject ret = bill(no + "3", 1, no + "1", -1, 2.0, new double[][]{{0, 1, -2}});
            // The sold line's HexId exists only after the first commit, so it is read back from
            // the server's Bills table and copied into the return line.
            String soldLine = srv.find("Bills", "BillNo", no + "1").getAsJsonArray("SaleFlows").get(0).getAsJsonObject().get("HexId").getAsString();
            ret.getJSONObject("Bill").getJSONArray("SaleFlows").getJSONObject(0).put("HexId", soldLine);
            assertNotNull(HttpHelper.RequestWithReturn(RuntimeEnvironment.getApplication(), "client/clientbill/commit", ret, null));

            CheckMoneyActivity a = Robolectric.buildActivity(CheckMoneyActivity.class).setup().get();
            ListView lv = a.findViewById(R.id.lvItem);
            click(a.findViewById(R.id.tvCheck));
            // The query answers in the background, so the wait checks both the row count and the
            // first row's name before any row is read.
            waitFor(() -> lv.getAdapter().getCount() == 3 && "总计".equals(((CheckMoneyData) lv.getAdapter().getItem(0)).name));

            ListAdapter rows = lv.getAdapter();
            CheckMoneyData total = (CheckMoneyData) rows.getItem(0);
            CheckMoneyData cash = (CheckMoneyData) rows.getItem(1);
            CheckMoneyData card = (CheckMoneyData) rows.getItem(2);
            assertEquals(6.0, total.AllMoney, 0.001);      // 6.00 sales (cash 10 - 4 change, card 2) - 2.00 returned
            assertEquals(2.0, total.ReturnMoney, 0.001);
            assertEquals("现金", cash.name);
            // Payment 1 nets 10 - 4 change - 2 refunded = 4.00, and payment 2 is the card's 2.00.
            assertEquals(4.0, cash.AllMoney, 0.001);
            assertEquals(2.0, card.AllMoney, 0.001);
        } finally {
            // This runs even when an assertion fails, so a failed run still leaves the default
            // operator's session in place.
            srv.putSession("shift-1001", srv.sessionFor(srv.find("Operators", "Code", "1001")));
            new CloudUtil().SetCheckCode("shift-1001");
        }
    }
}
