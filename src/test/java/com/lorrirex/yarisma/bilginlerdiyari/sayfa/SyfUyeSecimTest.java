/*
 * Tests the member list screen reached with an account ref already stored, skipping login.
 * memberList stores the ref, boots AppHost, marks chosen members as awaiting approval on the
 * server and waits until the first row is bound. Rows are read through the RecyclerView's view
 * holders, so a row exists only once it is laid out. Long-pressing a row opens SyfUyeDuzenle,
 * which first shows a dialog: btnAlDiaBCHayir keeps the member and leaves the edit form,
 * btnAlDiaBCEvet deletes it and returns to the list.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrirex.yarisma.bilginlerdiyari.AppHost;
import com.lorrirex.yarisma.bilginlerdiyari.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With the seeded account logged in before: choose, edit and delete a member. */
@RunWith(RobolectricTestRunner.class)
public class SyfUyeSecimTest {

    /**
     * The ref of the account seeded on AppHost's server; SyfUyeGirisTest expects the same value to
     * be stored after logging in.
     */
    private static final String REF = "K7M2Q9X4B1N8R5T3W6ZA";

    @After
    public void tearDown() {
        AppHost.shutdown();
    }

    /** Starts the app with the account's ref stored; the given members await approval. */
    private SyfUyeSecim memberList(String... awaitingApproval) {
        // The ref is stored before boot so the start screen skips login, and approval marks are
        // set before launch so the list fetched by the new screen already carries them.
        AppHost.pref(R.string.shRefKod, REF);
        AppHost.boot();
        for (String uno : awaitingApproval) AppHost.server.awaitApproval(uno);
        SyfUyeSecim list = AppHost.next(AppHost.launch(SyfGiris.class), SyfUyeSecim.class);
        // The adapter fills after the server replies, so the first row is polled for.
        assertTrue(AppHost.runUntil(() -> row(list, 0) != null, 10000));
        return list;
    }

    private static View row(SyfUyeSecim list, int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out yet, which
        // lets callers poll with row(...) != null.
        RecyclerView.ViewHolder holder = ((RecyclerView) list.findViewById(R.id.rvUyeSecimList)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tvUyeSecimAdi)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void choose(Activity screen, int id, int position) {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        // Lets the selection handler and any loading it starts finish before the next choice.
        AppHost.run(200);
    }

    private static SyfUyeDuzenle longPress(SyfUyeSecim list, int position) {
        row(list, position).performLongClick();
        SyfUyeDuzenle edit = AppHost.next(list, SyfUyeDuzenle.class);
        Spinner question = edit.findViewById(R.id.spnUyeGncSoru);
        // The question spinner must hold its 4 entries before the form is used, so the later
        // selected-question check sees loaded data.
        assertTrue(AppHost.runUntil(() -> question.getCount() == 4, 10000));
        return edit;
    }

    @Test
    public void listShowsAccountMembersAndTapStoresMemberAndOpensAnnouncements() {
        SyfUyeSecim list = memberList();
        // Two members are listed, and names come back lower-cased.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rvUyeSecimList)).getAdapter().getItemCount());
        assertEquals("ayşe yılmaz", name(row(list, 0)));
        // Tapping the second row stores member no "2" and its name as the active member before
        // SyfDuyuru opens.
        row(list, 1).performClick();

        assertTrue(AppHost.runUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 10000));
        assertEquals(SyfDuyuru.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", AppHost.pref(R.string.shAktifUyeNo));
        assertEquals("ali yılmaz", AppHost.pref(R.string.shAktifUyeAdi));
    }

    @Test
    public void memberAwaitingApprovalIsRefused() {
        SyfUyeSecim list = memberList("2");
        // Member "2", marked as awaiting approval, gets the waiting alert instead of being chosen.
        assertEquals(list.getString(R.string.msjUyeOnayBekliyor), AppHost.alertAfter(() -> row(list, 1).performClick()));

        AppHost.run(500);
        // An empty active-member pref and no started activity show that the refused tap stored
        // nothing and opened nothing.
        assertEquals("", AppHost.pref(R.string.shAktifUyeNo));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void editFillsFormSavesGeneralLocationPasswordAndOpensAvatarPage() {
        SyfUyeDuzenle edit = longPress(memberList(), 0);
        // Answering btnAlDiaBCHayir in the dialog shown on entry keeps the member and lets the
        // form load.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlDiaBCHayir).performClick();
        EditText name = edit.findViewById(R.id.etUyeGncAdi);
        // The name is filled in after a load, so the wait polls its length.
        assertTrue(AppHost.runUntil(() -> name.length() > 0, 10000));
        assertEquals("ayşe yılmaz", name.getText().toString());
        assertEquals("Doğduğunuz şehir neresidir?", ((Spinner) edit.findViewById(R.id.spnUyeGncSoru)).getSelectedItem());

        type(edit, R.id.etUyeGncYas, "35");
        type(edit, R.id.etUyeGncPosta, "AYSE.IPEK@ornek.com");
        // The email is typed in capitals under tr-TR, where default lower-casing would turn "I"
        // into a dotless ı; the sent form must still hold a plain "i". The finally block restores
        // the locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("Genel bilgileriniz güncellendi.", AppHost.alertAfter(() -> edit.findViewById(R.id.btnUyeGncGenel).performClick()));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("ayse.ipek@ornek.com", AppHost.server.lastForm("uyeKayitGuncelleGenelBilgi").get("pst"));
        // Location is chosen as in registration (region 3, city 1, town 1) before it is saved.
        choose(edit, R.id.spnUyeGncBolge, 3);
        choose(edit, R.id.spnUyeGncSehir, 1);
        choose(edit, R.id.spnUyeGncilce, 1);
        assertEquals("Konum bilgileriniz güncellendi.", AppHost.alertAfter(() -> edit.findViewById(R.id.btnUyeGncKonum).performClick()));
        // The current password and a matching new pair are needed for the password save to
        // succeed.
        type(edit, R.id.etUyeGncSifre, "ayse12");
        type(edit, R.id.etUyeGncYeniSifre, "yeni12");
        type(edit, R.id.etUyeGncYeniSifreTekrar, "yeni12");
        assertEquals("Şifre bilgileriniz güncellendi.", AppHost.alertAfter(() -> edit.findViewById(R.id.btnUyeGncSifre).performClick()));

        edit.findViewById(R.id.btnUyeGncAvatar).performClick();
        Intent avatar = shadowOf(edit).getNextStartedActivity();
        // The avatar button starts an ACTION_VIEW intent whose path carries member no "1", the
        // name as listed and the account ref.
        assertEquals(Intent.ACTION_VIEW, avatar.getAction());
        assertEquals("http://127.0.0.1:18765/avatarGuncelle/1/ayşe yılmaz/" + REF, avatar.getData().toString());
    }

    @Test
    public void editRefusesUnchosenOrStaleLocation() {
        SyfUyeDuzenle edit = longPress(memberList(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlDiaBCHayir).performClick();
        SyfUyeGirisTest.refusesUnchosenOrStaleLocation(edit, R.id.btnUyeGncKonum, R.id.spnUyeGncBolge, R.id.spnUyeGncSehir,
                R.id.spnUyeGncilce, "uyeKayitGuncelleKonumBilgi");
    }

    @Test
    public void deleteRemovesMemberAndReturnsToList() {
        SyfUyeDuzenle edit = longPress(memberList(), 1);
        // btnAlDiaBCEvet deletes the member at position 1 and goes back to a new list that holds
        // only the first member.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlDiaBCEvet).performClick();

        SyfUyeSecim list = AppHost.next(edit, SyfUyeSecim.class);
        assertTrue(AppHost.runUntil(() -> row(list, 0) != null, 10000));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rvUyeSecimList)).getAdapter().getItemCount());
        assertEquals("ayşe yılmaz", name(row(list, 0)));
    }
}
