/*
 * Drives the address screens through their UI as a user would: the address book's add, edit and
 * delete, the checkout picker, and the add form's checks. The static helpers wrap the repeated
 * steps: fill focuses a field and types into it, pick waits for a named row in a region list and
 * taps it, later lets a screen's delayed finish run, and returnResult hands a finished child's
 * result to its parent, which then reloads. Each flow opens a child screen with next, acts on it,
 * waits for its toast, then passes the result back before asserting on the parent list.
 */
package com.elrarix.yufei;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.yufei.activity.AddAddressActivity;
import com.elrarix.yufei.activity.AddressActivity;
import com.elrarix.yufei.activity.AddressActivity2;
import com.elrarix.yufei.activity.ChangeAddressActivity;
import com.elrarix.yufei.activity.MainActivity;
import com.elrarix.yufei.activity.SubmitActivity;
import com.elrarix.yufei.bean.Area;

import org.junit.Test;


import static com.elrarix.yufei.CartJobsTest.mineTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, jobs 1 and 2: the address book and the address picker of checkout. */
public class AddressJobsTest extends ShopTest {

    /** Taps the field (it takes the focus, as under a finger) and types into it. */
    static void fill(Activity a, int id, String text) {
        a.findViewById(id).requestFocus();
        // Under Robolectric, requestFocus alone does not change what getCurrentFocus reports, so
        // the shadow is set as well; code that reads the focused field would otherwise find none.
        shadowOf(a).setCurrentFocus(a.findViewById(id)); // Robolectric keeps getCurrentFocus() apart
        type(a, id, text);
    }

    /** Waits for the list to hold the row whose text is name, then taps it. */
    static void pick(Activity a, int listId, final String name) {
        final ListView list = (ListView) a.findViewById(listId);
        waitFor(() -> position(list, name) >= 0);
        // The index is read again after the wait because the adapter may have been refilled
        // meanwhile; the item id passed is the adapter's own id for that row.
        int p = position(list, name);
        list.performItemClick(null, p, list.getItemIdAtPosition(p));
        settle();
    }

    static int position(ListView list, String name) {
        // Scans the adapter in order and returns the first row whose Area name equals name, or -1
        // when none does; equals is called on name, so a row with a null name simply doesn't
        // match.
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++)
            if (name.equals(((Area) ad.getItem(i)).getName())) return i;
        return -1;
    }

    /** Lets the screen's delayed step run (it finishes half a second after the toast). */
    static void later(Activity a) {
        // One second covers the half-second delay with room to spare; the assert then proves the
        // screen closed itself.
        later(1000);
        assertTrue(a.isFinishing());
    }

    /** Hands the result the finished child screen set back to the screen that started it. */
    static void returnResult(Activity parent, Activity child) {
        // The child's own start intent stands in as the request, so the parent can match the
        // result to what it asked for.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** The row of the address list whose shown text contains the words. */
    static View row(Activity a, String words) {
        return row((ListView) a.findViewById(R.id.addresslistview), words);
    }

    static String rows(Activity a) {
        return rows((ListView) a.findViewById(R.id.addresslistview));
    }

    static int count(Activity a) {
        return count(a, R.id.addresslistview);
    }

    @Test
    public void addressBookAddsEditsAndDeletes() {
        MainActivity main = mineTab("13800000001");
        tool(main, "收货地址");
        final AddressActivity2 book = next(AddressActivity2.class);
        // The signed-in account starts with two saved addresses, one of them the 平江路100号 row
        // checked next.
        waitFor(() -> count(book) == 2);
        assertTrue(rows(book), rows(book).contains("江苏省苏州市姑苏区平江街道平江路100号"));

        // add: 苏州市 asks for a street
        tap(book, R.id.handle);
        final AddAddressActivity add = next(AddAddressActivity.class);
        // The book opens the form with from set to 3; the third test starts the form the same way.
        assertEquals(3, add.getIntent().getIntExtra("from", 0));
        fill(add, R.id.et_name, "钱七");
        fill(add, R.id.et_mobile, "13900000009");
        fill(add, R.id.et_detail, "人民路5号");
        tap(add, R.id.et_area);
        pick(add, R.id.fenxiao_list_province, "江苏省");
        pick(add, R.id.fenxiao_list_city, "苏州市");
        pick(add, R.id.fenxiao_list_county, "吴中区");
        assertEquals("江苏省苏州市吴中区", text(add, R.id.et_area));
        // A city with streets, such as 苏州市, shows the street list after the county, and saving
        // before a street is chosen is refused with a toast.
        assertEquals(View.VISIBLE, add.findViewById(R.id.area_street).getVisibility());
        tap(add, R.id.handle);
        assertEquals("请输入街道", toast());
        pick(add, R.id.fenxiao_list_street, "木渎镇");
        // With the network off, the save is tried and fails; the form stays open, so the same tap
        // works once the network is back.
        network(false); // the save fails: the user is told
        tap(add, R.id.handle);
        waitFor(() -> "网络连接失败，请稍后再试".equals(toast()));
        network(true);
        tap(add, R.id.handle);
        waitFor(() -> "添加成功".equals(toast()));
        // The success toast comes first and the form closes afterwards, so the result is handed
        // back only once the form is finishing.
        later(add);
        returnResult(book, add);
        waitFor(() -> count(book) == 3);
        assertTrue(rows(book), rows(book).contains("钱七"));
        assertTrue(rows(book), rows(book).contains("江苏省苏州市吴中区木渎镇人民路5号"));

        // edit through the row's 编辑
        row(book, "钱七").findViewById(R.id.edit).performClick();
        ChangeAddressActivity change = next(ChangeAddressActivity.class);
        assertEquals("人民路5号", text(change, R.id.et_detail));
        fill(change, R.id.et_detail, "西溪路9号");
        tap(change, R.id.a_address);
        pick(change, R.id.fenxiao_list_province, "浙江省");
        pick(change, R.id.fenxiao_list_city, "杭州市");
        pick(change, R.id.fenxiao_list_county, "西湖区");
        tap(change, R.id.handle);
        waitFor(() -> "修改成功".equals(toast()));
        later(change);
        returnResult(book, change);
        waitFor(() -> rows(book).contains("浙江省杭州市西湖区西溪路9号"));
        assertFalse(inAddresses("detail_address=")); // name, mobile and address go in the bodies

        // delete through the row's 删除
        row(book, "钱七").findViewById(R.id.delete).performClick();
        // Deleting asks first; only the dialog's positive button removes the row, bringing the
        // count back to 2.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(book) == 2);
        assertEquals("删除成功", toast());
        assertFalse(rows(book).contains("钱七"));
    }

    @Test
    public void checkoutPickerReturnsTheTappedAddress() {
        signIn("13800000001");
        final SubmitActivity submit = start(SubmitActivity.class, new Intent()
                .putExtra("pids", "1").putExtra("nums", "1").putExtra("price", 1499.0).putExtra("type", 1));
        // The order screen fills in the default address by itself; the wait makes sure that load
        // is done before the picker's choice is applied.
        waitFor(() -> "张三".contentEquals(((TextView) submit.findViewById(R.id.consign_name)).getText()));
        tap(submit, R.id.add_address);
        final AddressActivity picker = next(AddressActivity.class);
        waitFor(() -> count(picker) == 2);
        row(picker, "文三路8号").performClick();
        // Tapping a row closes the picker at once, with that row's id, 2 here, in the result.
        assertTrue(picker.isFinishing());
        Intent back = shadowOf(picker).getResultIntent();
        assertEquals(2, back.getIntExtra("id", 0));
        returnResult(submit, picker);
        // The chosen address replaces the default one on the order screen: the name, the mobile,
        // and the joined region plus detail.
        assertEquals("张三（公司）", text(submit, R.id.consign_name));
        assertEquals("13800000001", text(submit, R.id.consign_mobile));
        assertEquals("浙江省杭州市西湖区文三路8号", text(submit, R.id.detail_address));
    }

    @Test
    public void addAddressChecksAreaMobileAndServerFields() {
        signIn("13800000006");
        AddAddressActivity add = start(AddAddressActivity.class, new Intent().putExtra("from", 3));
        fill(add, R.id.et_mobile, "13900000008");
        tap(add, R.id.handle);
        // Saving with no region chosen is refused before anything else is checked.
        assertEquals("请选择地址", toast());
        tap(add, R.id.et_area);
        pick(add, R.id.fenxiao_list_province, "上海市");
        pick(add, R.id.fenxiao_list_city, "上海市");
        pick(add, R.id.fenxiao_list_county, "黄浦区");
        // When province and city are both 上海市, the name is shown once, and no street list appears.
        assertEquals("上海市黄浦区", text(add, R.id.et_area));
        assertEquals(View.GONE, add.findViewById(R.id.area_street).getVisibility());
        // Ten digits: the length check answers with its own toast right away.
        fill(add, R.id.et_mobile, "1390000000");
        tap(add, R.id.handle);
        assertEquals("请输入11位手机号", toast());
        fill(add, R.id.et_mobile, "13900000008");
        tap(add, R.id.handle);
        // This toast is waited for rather than read at once, since, as the test name says, it
        // comes from the server's field check.
        waitFor(() -> "请填写收货人".equals(toast()));
        assertFalse(add.isFinishing());
        // The refused save leaves account 6 with its single address.
        assertEquals(1, table("addresses").stream().filter(a -> a.getIntValue("mid") == 6).count());
    }
}
