/*
 * Robolectric tests that drive the app's money screens against the in-process `server`. They cover
 * adding and deleting bank cards, picking a card for a withdrawal, rebate and withdrawal records,
 * setting and changing the withdrawal password, and withdrawals with their amount, password and
 * SMS checks. Each test signs in by phone number and opens a screen. It then acts through taps,
 * field fills and synthetic touches, and asserts on screen text, toasts and the server's state.
 * The shared helpers `touch`, `rowY`, `pull`, `editText` and `withdraw` build the gestures and
 * dialogs. `rowY` only gives usable positions after `layout` has run on the screen.
 */
package com.elrarix.yufei;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.yufei.activity.AddCardActivity;
import com.elrarix.yufei.activity.CardActivity;
import com.elrarix.yufei.activity.CardActivity2;
import com.elrarix.yufei.activity.MainActivity;
import com.elrarix.yufei.activity.RebateActivity;
import com.elrarix.yufei.activity.RebateDetailActivity;
import com.elrarix.yufei.activity.SettingPswActivity;
import com.elrarix.yufei.activity.SingleOrderActivity;
import com.elrarix.yufei.activity.ToTrueActivity;
import com.elrarix.yufei.activity.UserActivity;
import com.elrarix.yufei.activity.WithdrawRecordActivity;
import com.elrarix.yufei.widget.pulltorefreshold.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import static com.elrarix.yufei.AddressJobsTest.fill;
import static com.elrarix.yufei.AddressJobsTest.returnResult;
import static com.elrarix.yufei.CartJobsTest.mineTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, jobs 3 to 6: bank cards, rebates, the withdrawal password and the withdrawal. */
public class MoneyJobsTest extends ShopTest {

    /** A finger on the view: down at (x, y), through the points (x, y pairs), up at the last one; holds ms before lifting. */
    static void touch(View v, long holdMs, float x, float y, float... path) {
        // Every event shares `t` as its down time. Moves are stamped 10*(i+1) ms later, so for
        // pairs at i=0 and i=2 that is t+10 and t+30. `path` must hold whole x,y pairs, or `path[i
        // + 1]` runs past the end.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < path.length; i += 2) {
            x = path[i];
            y = path[i + 1];
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (i + 1), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The hold runs while the finger is still down, so a long-press timeout (1000 ms in the
        // card test) can fire before the up event.
        if (holdMs > 0) later(holdMs);
        // The clock is read again after the hold, so the up event always comes after the down and
        // move times.
        long up = SystemClock.uptimeMillis() + 50;
        // The finger lifts at the last path point, or at the start point when `path` is empty,
        // which makes a plain tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the clicks and handlers that the gesture posted, so callers
        // can assert right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Middle height of the list's row that shows the words. */
    static float rowY(ListView list, String words) {
        // Only rows currently attached as children are searched. `getTop` is relative to the list,
        // which matches the list-relative coordinates `touch` sends.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(words)) return row.getTop() + row.getHeight() / 2f;
        }
        // The failure message lists all the list's text, so a missing or renamed row is easy to
        // see.
        throw new AssertionError("no row with " + words + " in " + texts(list));
    }

    static String hint(ToTrueActivity a) {
        // `String.valueOf` turns a null hint into "null", so `waitFor` polling `startsWith` gets
        // false instead of an exception.
        return String.valueOf(((TextView) a.findViewById(R.id.totrue_money)).getHint());
    }

    @Test
    public void bankCardsAddAndDeleteBySwipeAndLongPress() {
        MainActivity main = mineTab("13800000004");
        tool(main, "银行卡");
        final CardActivity cards = next(CardActivity.class);
        waitFor(() -> count(cards, R.id.card_list) == 1);
        tap(cards, R.id.btn_addcard);
        AddCardActivity add = next(AddCardActivity.class);
        fill(add, R.id.name, "赵六");
        fill(add, R.id.num, "6228480012345678901");
        fill(add, R.id.bank_name, "中国农业银行");
        fill(add, R.id.fen_name, "南京鼓楼支行");
        fill(add, R.id.mobile, "13800000004");
        tap(add, R.id.de_check);
        network(false); // the request fails: the user is told, the screen stays
        tap(add, R.id.confirm);
        // The failed request shows the network toast, and the screen must not finish.
        waitFor(() -> "网络连接失败，请稍后再试".equals(toast()));
        assertFalse(add.isFinishing());
        network(true);
        tap(add, R.id.confirm);
        // On success the add screen finishes, and a fresh `CardActivity` is opened, which `next`
        // picks up.
        waitFor(add::isFinishing);
        assertEquals("添加成功", toast());
        final CardActivity again = next(CardActivity.class);
        waitFor(() -> count(again, R.id.card_list) == 2);
        // Layout gives the rows real positions; without it `rowY` would compute from zero sizes.
        layout(again);
        ListView list = (ListView) again.findViewById(R.id.card_list);
        assertTrue(texts(list), texts(list).contains("6228480012345678901"));

        // swipe the new row to the left, then tap its 删除
        float y = rowY(list, "中国农业银行");
        // The finger starts near the right edge and moves to x=980, 800 and 500, a leftward swipe
        // that opens the row's hidden delete action.
        touch(list, 0, 1000, y, 980, y, 800, y, 500, y);
        // A plain tap at x=1060 on the same row expects the revealed 删除 button to sit there.
        touch(list, 0, 1060, y);
        waitFor(() -> count(again, R.id.card_list) == 1);
        assertEquals("删除成功", toast());
        // The server's cards table is checked as well, so the delete must reach the server and not
        // just the list.
        assertEquals(1, table("cards").stream().filter(c -> c.getIntValue("mid") == 4).count());

        // a long press on the other row asks first
        layout(again);
        // A 1000 ms hold turns the touch into a long press, which opens the confirm dialog instead
        // of deleting at once.
        touch(list, 1000, 300, rowY(list, "中国建设银行"));
        assertEquals("是否删除选中银行卡", text(decor(dialog()), android.R.id.message));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(again, R.id.card_list) == 0);
        assertEquals(0, table("cards").stream().filter(c -> c.getIntValue("mid") == 4).count());
    }

    @Test
    public void cardPickerRowTapReturnsTheCardToTheWithdrawal() {
        signIn("13800000001");
        // The card picked by default for this user ends in 3334; the picker then shows two cards.
        final ToTrueActivity withdraw = start(ToTrueActivity.class, new Intent().putExtra("balance", "3280.50"));
        waitFor(() -> text(withdraw, R.id.card).startsWith("尾号"));
        assertEquals("中国工商银行", text(withdraw, R.id.bank_name));
        assertEquals("尾号3334", text(withdraw, R.id.card));
        tap(withdraw, R.id.card_rel);
        final CardActivity2 picker = next(CardActivity2.class);
        waitFor(() -> count(picker, R.id.card_list) == 2);
        layout(picker);
        ListView list = (ListView) picker.findViewById(R.id.card_list);
        // A short tap with no movement selects the row and finishes the picker.
        touch(list, 0, 300, rowY(list, "招商银行"));
        assertTrue("a tap on the row picks it", picker.isFinishing());
        // `returnResult` hands the picker's result to the withdrawal, which must then show 招商银行
        // ending in 6789.
        returnResult(withdraw, picker);
        assertEquals("招商银行", text(withdraw, R.id.bank_name));
        assertEquals("尾号6789", text(withdraw, R.id.card));
    }

    /** Pulls the list down (refresh) or up (more) with a finger and lets the delayed load start. */
    static void pull(Activity a, int id, boolean down) {
        layout(a);
        View ptr = a.findViewById(id);
        // Pulling down starts at y=200 and moves to 240 then 600. Pulling up starts at y=1500 and
        // moves to 1460 then 1100. The small first step precedes the long drag.
        float from = down ? 200 : 1500, dir = down ? 1 : -1;
        touch(ptr, 0, 500, from, 500, from + dir * 40, 500, from + dir * 400);
        // The 600 ms wait lets the list's delayed load start before the caller waits on the
        // result.
        later(600);
    }

    @Test
    public void rebatesShowBalanceRecordsAndWithdrawals() {
        MainActivity main = mineTab("13800000001");
        tap(main, R.id.ll_balance);
        final RebateActivity rebate = next(RebateActivity.class);
        // The balance label must match the server's stored string exactly, not just its value.
        waitFor(() -> text(rebate, R.id.balance).equals(server.user("13800000001").getString("balance")));

        tap(rebate, R.id.to_rebate);
        final RebateDetailActivity detail = next(RebateDetailActivity.class);
        waitFor(() -> count(detail, R.id.rebatelist) == 2);
        String shown = texts(detail);
        assertTrue(shown, shown.contains("订单号：YF20240006") && shown.contains("356.00") && shown.contains("17.80"));
        // The rebate is added while holding `server`'s lock, so the change does not interleave
        // with other code that locks the same object.
        synchronized (server) { // a new rebate arrives: pulling down shows it
            server.state().getJSONArray("rebates").add(new JSONObject().fluentPut("id", 99).fluentPut("earner", 1)
                    .fluentPut("buyer", 6).fluentPut("forordercode", "YF20249999").fluentPut("totalprice", "100.00")
                    .fluentPut("rebatemoney", "5.00").fluentPut("time", "2099-01-01 10:00:00"));
        }
        // Pulling down reloads from the first page, which now includes rebate 99.
        pull(detail, R.id.rebatelist, true);
        waitFor(() -> count(detail, R.id.rebatelist) == 3);
        assertTrue(texts(detail).contains("订单号：YF20249999"));
        network(false);
        pull(detail, R.id.rebatelist, false);
        waitFor(() -> "网络连接失败，请稍后再试".equals(toast()));
        network(true);
        // The call counter is read after the failed load-more. The next pull must cost exactly one
        // more request, showing the failed page is fetched again rather than skipped.
        long asked = calls("agentgetrewardrecord");
        pull(detail, R.id.rebatelist, false);
        waitFor(() -> "没有更多数据了".equals(toast()));
        assertEquals(asked + 1, calls("agentgetrewardrecord")); // the failed page is asked for again
        assertEquals(3, count(detail, R.id.rebatelist));

        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.rebatelist)).getRefreshableView();
        // `getView` builds a detached row for position 1, which is expected to be order YF20240006
        // with buyer 6. Its click listeners open the order and user screens.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.order_num).performClick();
        assertEquals("YF20240006", next(SingleOrderActivity.class).getIntent().getStringExtra("code"));
        row.findViewById(R.id.buyer).performClick();
        assertEquals(6, next(UserActivity.class).getIntent().getIntExtra("mid", 0));

        tap(rebate, R.id.toreal_record);
        final WithdrawRecordActivity records = next(WithdrawRecordActivity.class);
        // Only a lower bound of three records is checked; the content checks follow.
        waitFor(() -> count(records, R.id.recordlist) >= 3);
        shown = texts(records);
        assertTrue(shown, shown.contains("提现单号  TX20240002") && shown.contains("300.00") && shown.contains("拒绝"));
    }

    @Test
    public void withdrawalPasswordIsSetThenTheWithdrawalAsksForACard() {
        // This user has no withdrawal password yet, so 去提现 opens the password screen titled
        // 设置提现密码.
        signIn("13800000002");
        RebateActivity rebate = start(RebateActivity.class, new Intent());
        tap(rebate, R.id.toreal);
        SettingPswActivity set = next(SettingPswActivity.class);
        assertEquals("设置提现密码", text(set, R.id.a_title));
        tap(set, R.id.send_code);
        waitFor(() -> server.smsCode("13800000002") != null);
        fill(set, R.id.et_code, server.smsCode("13800000002"));
        fill(set, R.id.et_psw, "246810");
        fill(set, R.id.et_repsw, "246810");
        tap(set, R.id.btn_submit2);
        waitFor(set::isFinishing);
        // The password is stored on the server, and the app's cached user info marks the
        // withdrawal flag as 1.
        assertEquals("246810", server.user("13800000002").getString("withdrawpwd"));
        assertFalse(inAddresses("withdrawal="));
        assertEquals(1, app().getUserInfo().getWithdraw());

        // no card yet: the withdrawal sends the user to add one, which comes back to the withdrawal
        ToTrueActivity withdraw = next(ToTrueActivity.class);
        // Without a card, the withdrawal screen finishes itself with a toast and opens the
        // add-card screen with `from` 2.
        waitFor(withdraw::isFinishing);
        assertEquals("请先添加银行卡", toast());
        AddCardActivity add = next(AddCardActivity.class);
        assertEquals(2, add.getIntent().getIntExtra("from", 0));
        fill(add, R.id.name, "李四");
        fill(add, R.id.num, "6222020202020202");
        fill(add, R.id.bank_name, "中国银行");
        fill(add, R.id.mobile, "13800000002");
        tap(add, R.id.confirm);
        waitFor(add::isFinishing);
        final ToTrueActivity back = next(ToTrueActivity.class);
        // The withdrawal shows the last four digits of the new card: 6222020202020202 gives
        // 尾号0202.
        waitFor(() -> "尾号0202".equals(text(back, R.id.card)));
        assertEquals("中国银行", text(back, R.id.bank_name));
    }

    static EditText editText(View v) {
        // Depth-first search: the view itself, then each child in order. It returns the first
        // `EditText` found, or null when the tree has none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /** Types the amount, taps 提现 and answers the password dialog. */
    static void withdraw(ToTrueActivity a, String amount, String password) {
        fill(a, R.id.totrue_money, amount);
        tap(a, R.id.totrue);
        // The password goes into the first `EditText` found in the dialog's view tree.
        editText(decor(dialog())).setText(password);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void withdrawalUnder2000TakesThePasswordAndShowsInRecords() {
        MainActivity main = mineTab("13800000001");
        tap(main, R.id.ll_balance);
        // The started intent is checked, and the screen is built by hand so the test keeps its
        // controller and can pause and resume it later.
        Intent opened = started();
        assertEquals(RebateActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<RebateActivity> screen = Robolectric.buildActivity(RebateActivity.class, opened).setup();
        final RebateActivity rebate = screen.get();
        waitFor(() -> text(rebate, R.id.balance).equals(server.user("13800000001").getString("balance")));
        double before = Double.parseDouble(text(rebate, R.id.balance));
        tap(rebate, R.id.toreal);
        final ToTrueActivity withdraw = next(ToTrueActivity.class);
        waitFor(() -> hint(withdraw).startsWith("本次最多提现"));
        // The hint repeats the balance passed in the `balance` extra, which must equal the rebates
        // screen's label.
        assertEquals("本次最多提现" + text(rebate, R.id.balance) + "元", hint(withdraw));
        assertEquals(text(rebate, R.id.balance), withdraw.getIntent().getStringExtra("balance"));
        withdraw(withdraw, "500", "888888");
        waitFor(withdraw::isFinishing);
        assertEquals("提交成功", toast());
        // The server balance must drop by exactly 500, within 0.001 for floating-point parsing.
        assertEquals(before - 500, Double.parseDouble(server.user("13800000001").getString("balance")), 0.001);

        // Pausing and resuming stands in for returning to the screen; the balance label must then
        // show the reduced amount.
        screen.pause().resume(); // back on the rebates screen
        waitFor(() -> Double.parseDouble(text(rebate, R.id.balance)) == before - 500);
        tap(rebate, R.id.toreal_record);
        final WithdrawRecordActivity records = next(WithdrawRecordActivity.class);
        waitFor(() -> count(records, R.id.recordlist) >= 4);
        assertTrue(texts(records).contains("500.00"));
    }

    @Test
    public void withdrawalChecksAmountPasswordAndFrom2000TheSmsCode() {
        signIn("13800000001");
        final ToTrueActivity w = start(ToTrueActivity.class, new Intent().putExtra("balance", server.user("13800000001").getString("balance")));
        waitFor(() -> hint(w).startsWith("本次最多提现"));
        double before = Double.parseDouble(server.user("13800000001").getString("balance"));
        fill(w, R.id.totrue_money, ".");
        tap(w, R.id.totrue);
        assertEquals("金额输入有误，请重新输入！", toast());
        fill(w, R.id.totrue_money, "105");
        tap(w, R.id.totrue);
        assertEquals("金额输入有误，请重新输入！", toast());
        fill(w, R.id.totrue_money, "90");
        tap(w, R.id.totrue);
        assertEquals("提现金额不能小于100元", toast());
        // A wrong password gives 提现密码错误; 888888 is the password this user is expected to hold.
        withdraw(w, "100", "123456");
        waitFor(() -> "提现密码错误".equals(toast()));
        network(false);
        withdraw(w, "100", "888888");
        waitFor(() -> "网络连接失败，请稍后再试".equals(toast()));
        network(true);

        withdraw(w, "2000", "888888");
        assertEquals(View.VISIBLE, w.findViewById(R.id.code_layout).getVisibility());
        assertEquals(before, Double.parseDouble(server.user("13800000001").getString("balance")), 0.001);
        tap(w, R.id.send_code);
        waitFor(() -> server.smsCode("13800000001") != null);
        // The real code with an "x" in front is rejected. Only the exact code sent completes the
        // 2000 withdrawal.
        fill(w, R.id.checkcode, "x" + server.smsCode("13800000001"));
        w.findViewById(R.id.agree).performClick();
        waitFor(() -> "验证码错误".equals(toast()));
        fill(w, R.id.checkcode, server.smsCode("13800000001"));
        w.findViewById(R.id.agree).performClick();
        waitFor(w::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals(before - 2000, Double.parseDouble(server.user("13800000001").getString("balance")), 0.001);
    }

    @Test
    public void changingTheWithdrawalPasswordChecksFieldsAndTheSmsCode() {
        // This user already has a password (666666), so the screen is titled 修改提现密码.
        signIn("13800000004");
        RebateActivity rebate = start(RebateActivity.class, new Intent());
        tap(rebate, R.id.tv_update_pass);
        SettingPswActivity set = next(SettingPswActivity.class);
        assertEquals("修改提现密码", text(set, R.id.a_title));
        // The checks run in order: an empty code, then a 5-character password against the 6-18
        // limit, then mismatched repeats. Each returns before any request.
        tap(set, R.id.btn_submit2);
        assertEquals("请输入验证码", toast());
        // No code was sent for this user, so "123456" later fails on the server with 验证码错误 and the
        // stored password stays 666666.
        fill(set, R.id.et_code, "123456");
        fill(set, R.id.et_psw, "12345");
        tap(set, R.id.btn_submit2);
        assertEquals("提现密码限制为6-18位", toast());
        fill(set, R.id.et_psw, "135790");
        fill(set, R.id.et_repsw, "135791");
        tap(set, R.id.btn_submit2);
        assertEquals("两次密码输入不一致", toast());
        fill(set, R.id.et_repsw, "135790");
        tap(set, R.id.btn_submit2);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(set.isFinishing());
        assertEquals("666666", server.user("13800000004").getString("withdrawpwd"));
    }
}
