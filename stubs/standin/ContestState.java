/*
 * In-memory state of the stand-in contest server (see ContestServer) and the work each /mobil/
 * route does on it. Seeded from stubs/standin/data.json;
 * a contest's optional "baslaDk"/"bitisDk" there are minutes from the moment of seeding.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

class ContestState {

    private static final Locale TR = new Locale("tr", "TR");
    /** Ranking scopes and the contest type each one counts ("genel" counts all). */
    private static final List<String> SCOPES = Arrays.asList("genel", "turnuva", "odullu", "resim", "tahmin");
    private static final List<String> SCOPE_TYPES = Arrays.asList("", "2", "3", "5", "6");

    static class Member {
        String uno, ref, adi, pst, sfr, yas, cns, sor, cvp, bol, shr, ilc, grp, par;
        int hak;
        boolean seenNews, deleted, pending;
    }

    static class Contest {
        JSONObject src;
        String id, type;
        Contest parent;
        final List<Contest> subs = new ArrayList<>();
        final List<String> cats = new ArrayList<>(), questions = new ArrayList<>(), extra = new ArrayList<>();
        final List<List<String>> levels = new ArrayList<>();
        Long start, end;
        boolean needsRight;
    }

    static class Run {
        String yis, yid, uno, yar, ykn;
        long start, end;
        boolean done;
    }

    static class Result {
        String uno, yar;
        int points;
    }

    private final String base;
    private final JSONObject data;
    private final List<String> regions = new ArrayList<>();
    private final List<String> secretQuestions = new ArrayList<>();
    private final Map<String, JSONObject> cities = new LinkedHashMap<>(), towns = new LinkedHashMap<>();
    private final Map<String, JSONObject> questions = new HashMap<>(), categories = new LinkedHashMap<>();
    private final Set<String> accounts = new HashSet<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final List<Contest> contests = new ArrayList<>();
    private final Map<String, Contest> contestById = new HashMap<>();
    private final List<Run> runs = new ArrayList<>();
    private final Map<String, Result> results = new LinkedHashMap<>();
    private final Map<String, String> votes = new HashMap<>(), purchases = new HashMap<>();
    private final Set<String> comments = new LinkedHashSet<>(), reports = new LinkedHashSet<>();
    private final Map<String, Set<String>> handed = new HashMap<>();
    private final Map<String, JSONObject> newQuestionReplies = new HashMap<>();
    private int nextMember = 1, nextRun = 1000;

    static ContestState load(String base) throws IOException, JSONException {
        File file = new File("stubs/standin/data.json");
        InputStream in = file.isFile() ? new FileInputStream(file) : ContestState.class.getResourceAsStream("data.json");
        if (in == null) throw new FileNotFoundException(file.getAbsolutePath());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new ContestState(base, new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } finally {
            in.close();
        }
    }

    private ContestState(String base, JSONObject data) throws JSONException {
        this.base = base;
        this.data = data;
        long now = System.currentTimeMillis();
        for (String s : strings(data.getJSONArray("bolgeler"))) regions.add(s);
        for (String s : strings(data.getJSONArray("gizliSorular"))) secretQuestions.add(s);
        index(data.getJSONArray("sehirler"), "CityID", cities);
        index(data.getJSONArray("ilceler"), "TownID", towns);
        index(data.getJSONArray("sorular"), "sorid", questions);
        index(data.getJSONArray("kategoriler"), "katid", categories);
        JSONArray seeded = data.getJSONArray("uyeler");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject o = seeded.getJSONObject(i);
            Member m = new Member();
            m.uno = o.getString("uNo");
            m.ref = o.getString("ref");
            m.adi = o.getString("adi");
            m.pst = o.getString("pst");
            m.sfr = o.getString("sfr");
            m.yas = o.getString("yas");
            m.cns = o.getString("cns");
            m.sor = o.getString("sor");
            m.cvp = o.getString("cvp");
            m.bol = o.getString("bol");
            m.shr = o.getString("shr");
            m.ilc = o.getString("ilc");
            m.grp = o.getString("grp");
            m.par = o.getString("par");
            m.hak = Integer.parseInt(o.getString("hak"));
            members.put(m.uno, m);
            accounts.add(m.ref);
            nextMember = Math.max(nextMember, Integer.parseInt(m.uno) + 1);
        }
        JSONArray list = data.getJSONArray("yarismalar");
        for (int i = 0; i < list.length(); i++) contests.add(contest(list.getJSONObject(i), null, now));
        JSONArray seededResults = data.getJSONArray("sonuclar");
        for (int i = 0; i < seededResults.length(); i++) {
            JSONObject o = seededResults.getJSONObject(i);
            record("seed|" + i, o.getString("uNo"), o.getString("yarid"), Integer.parseInt(o.getString("puan")));
        }
    }

    private Contest contest(JSONObject o, Contest parent, long now) throws JSONException {
        Contest c = new Contest();
        c.src = o;
        c.id = o.getString("yarid");
        c.type = o.getString("tur");
        c.parent = parent;
        c.needsRight = o.optBoolean("hakGerekli");
        if (o.has("baslaDk")) c.start = now + o.getLong("baslaDk") * 60000L;
        if (o.has("bitisDk")) c.end = now + o.getLong("bitisDk") * 60000L;
        if (o.has("kategoriler")) c.cats.addAll(strings(o.getJSONArray("kategoriler")));
        if (o.has("sorular")) c.questions.addAll(strings(o.getJSONArray("sorular")));
        if (o.has("ekSorular")) c.extra.addAll(strings(o.getJSONArray("ekSorular")));
        if (o.has("seviyeler")) {
            JSONArray levels = o.getJSONArray("seviyeler");
            for (int i = 0; i < levels.length(); i++) c.levels.add(strings(levels.getJSONArray(i)));
        }
        contestById.put(c.id, c);
        if (o.has("alt")) {
            JSONArray subs = o.getJSONArray("alt");
            for (int i = 0; i < subs.length(); i++) c.subs.add(contest(subs.getJSONObject(i), c, now));
        }
        return c;
    }

    /** The reply of one /mobil/ route, or null for an unknown route. */
    JSONObject call(String route, Map<String, String> f) throws JSONException {
        switch (route) {
            case "bilgi": return bilgi(f);
            case "uyeUyeGetirReferans": return accountMembers(f);
            case "uyeGirisKontrol": return memberCheck(f);
            case "uyeGiris": return login(f);
            case "uyeKayitDigerBilgi": return registrationLists();
            case "uyeKayit": return register(f);
            case "uyeYeniSifreGenel": return recoveryQuestion(f);
            case "uyeYeniSifreCevap": return recoveryAnswer(f);
            case "uyeKayitGetir": return memberRecord(f);
            case "uyeSil": return deleteMember(f);
            case "uyeKayitGuncelleGenelBilgi": return updateGeneral(f);
            case "uyeKayitGuncelleSifreBilgi": return updatePassword(f);
            case "uyeKayitGuncelleKonumBilgi": return updateLocation(f);
            case "uyeUygulamaKontrol": return accounts.contains(v(f, "ref")) ? ok("Uygulama güncel.") : fail("Hesap bulunamadı.");
            case "uyeDuyuru": return announcements(f);
            case "uyeReklam": return imageAd(f);
            case "yarismaGirisHakkiEkle": return addEntryRights(f);
            case "yarismaListesi": return contestList(contests, "0");
            case "yarismaAltTur": return subContests(f);
            case "yarismaKategori": return contestCategories(f);
            case "yarismaOdulluBilgi": return prizeInfo(f);
            case "yarismaBilgiKontrol": return contestGate(f);
            case "yarismaSoruOlustur": return createRun(f);
            case "yarismaSonucKaydet": return saveResult(f);
            case "yarismaYorumKaydet": return saveComment(f);
            case "yarismaBegeniKaydet": return saveLike(f);
            case "yarismaHataliSoru": return reportQuestion(f);
            case "yarismaResimliTahminSoruOlustur": return createLevelRun(f);
            case "yarismaResimliTahminSoruOlustur-arkaplan": return nextLevel(f);
            case "yarismaResimliTahminSonucKaydet": return saveLevelScore(f);
            case "yarismaResimliTahminYeniSoruKontrol": return newQuestions(f);
            case "yarismaSkor": return scoreList(f);
            case "yarismaUyeAnaliz": return analysis(f);
            case "yarismaBasariSiraGenel": return rankingCards("genel");
            case "yarismaBasariSiraOdullu": return rankingCards("odullu");
            case "yarismaBasariSiraTurnuva": return rankingCards("turnuva");
            default: return null;
        }
    }

    // ---- settings and members ----

    private JSONObject bilgi(Map<String, String> f) throws JSONException {
        if (!v(f, "tur").equals("Mobil")) return fail("Geçersiz uygulama bilgisi.");
        JSONObject codes = data.getJSONObject("reklamKodlari");
        JSONObject link = new JSONObject().put("url", base).put("urlMobil", base + "mobil/")
                .put("urlTest", base).put("urlTestMobil", base + "mobil/");
        JSONObject reklam = new JSONObject()
                .put("banner", new JSONArray().put(new JSONObject().put("kod", codes.getString("banner")).put("uyKod", codes.getString("uygulama"))))
                .put("gecis", new JSONArray().put(new JSONObject().put("kod", codes.getString("gecis"))))
                .put("odul", new JSONArray().put(new JSONObject().put("kod", codes.getString("odul")).put("puan", codes.getString("odulPuan"))));
        return ok().put("data", new JSONObject().put("link", link).put("reklam", reklam));
    }

    private JSONObject accountMembers(Map<String, String> f) throws JSONException {
        String ref = v(f, "ref");
        if (!accounts.contains(ref)) return fail("Hesap bulunamadı.");
        Map<String, int[]> totals = totals("genel");
        JSONArray list = new JSONArray();
        for (Member m : members.values()) {
            if (m.deleted || !m.ref.equals(ref)) continue;
            int[] total = totals.containsKey(m.uno) ? totals.get(m.uno) : new int[3];
            list.put(new JSONObject().put("uNo", m.uno).put("uAdi", m.adi).put("uYas", m.yas).put("uCins", m.cns)
                    .put("uRsm", avatar(m)).put("uBolNo", m.bol).put("uSehNo", m.shr).put("uIlcNo", m.ilc)
                    .put("uDrm", m.pending ? "0" : "1").put("uSehAdi", cityName(m)).put("uIlcAdi", townName(m))
                    .put("uYarSay", String.valueOf(total[1])).put("uPuan", String.valueOf(total[0]))
                    .put("uGrpNo", m.grp).put("uGrpAdi", levelName(m)));
        }
        return ok().put("data", list);
    }

    /** Test hook: the member "uno" awaits approval (its list entry has uDrm "0"). */
    void awaitApproval(String uno) {
        members.get(uno).pending = true;
    }

    private JSONObject memberCheck(Map<String, String> f) throws JSONException {
        Member m = owned(f);
        if (m == null) return fail("Üye bulunamadı.");
        return ok().put("dyr", !m.seenNews && data.getJSONArray("duyurular").length() > 0).put("rek", hasAd());
    }

    private JSONObject login(Map<String, String> f) throws JSONException {
        Member m = byEmail(v(f, "pst").toLowerCase(Locale.ROOT));
        if (m == null || !m.sfr.equals(v(f, "sfr"))) return fail("E-posta adresi veya şifre hatalı.");
        return refReply(m.ref);
    }

    private JSONObject registrationLists() throws JSONException {
        JSONArray bolge = new JSONArray(), soru = new JSONArray();
        for (int i = 0; i < regions.size(); i++) bolge.put(new JSONObject().put("BolgeID", String.valueOf(i + 1)).put("BolgeAdi", regions.get(i)));
        for (int i = 0; i < secretQuestions.size(); i++) soru.put(new JSONObject().put("uysid", String.valueOf(i + 1)).put("uysSoru", secretQuestions.get(i)));
        JSONObject lists = new JSONObject().put("bolge", bolge).put("sehir", data.getJSONArray("sehirler"))
                .put("ilce", data.getJSONArray("ilceler")).put("soru", soru);
        return ok().put("data", new JSONArray().put(lists));
    }

    private JSONObject register(Map<String, String> f) throws JSONException {
        String ref = v(f, "ref"), adi = v(f, "adi").toLowerCase(TR), pst = v(f, "pst").toLowerCase(Locale.ROOT), sfr = v(f, "sfr");
        String error = generalError(adi, pst, v(f, "yas"), v(f, "cns"));
        if (error == null && sfr.length() < 2) error = "Şifre en az 2 karakter olmalı.";
        if (error == null && (!validQuestion(v(f, "sor")) || v(f, "cvp").isEmpty())) error = "Gizli soru ve cevabını giriniz.";
        if (error == null) error = locationError(v(f, "bol"), v(f, "shr"), v(f, "ilc"));
        if (error == null && !ref.isEmpty() && !accounts.contains(ref)) error = "Hesap bulunamadı.";
        if (error != null) return fail(error);
        Member same = byEmail(pst);
        if (same != null) {
            // The same registration sent again (Volley resends) gets the same answer.
            if (same.adi.equals(adi) && same.sfr.equals(sfr) && (ref.isEmpty() || ref.equals(same.ref))) return refReply(same.ref);
            return fail("Bu e-posta adresi kayıtlı.");
        }
        Member m = new Member();
        m.uno = String.valueOf(nextMember++);
        m.ref = ref.isEmpty() ? newRef() : ref;
        m.adi = adi;
        m.pst = pst;
        m.sfr = sfr;
        m.cvp = v(f, "cvp").toLowerCase(TR);
        m.sor = v(f, "sor");
        setGeneral(m, f);
        setLocation(m, f);
        m.grp = "1";
        m.par = "0";
        members.put(m.uno, m);
        accounts.add(m.ref);
        return refReply(m.ref);
    }

    private JSONObject recoveryQuestion(Map<String, String> f) throws JSONException {
        String adi = v(f, "adi").toLowerCase(TR), pst = v(f, "pst").toLowerCase(Locale.ROOT), yas = v(f, "yas");
        for (Member m : members.values()) {
            if (!m.deleted && m.adi.equals(adi) && m.pst.equals(pst) && m.yas.equals(yas)) {
                String question = secretQuestions.get(Integer.parseInt(m.sor) - 1);
                return ok().put("data", new JSONArray().put(new JSONObject().put("soru", question).put("uyeNo", m.uno)));
            }
        }
        return fail("Bu bilgilere uyan üye bulunamadı.");
    }

    private JSONObject recoveryAnswer(Map<String, String> f) throws JSONException {
        Member m = live(v(f, "uno"));
        if (m == null || !m.cvp.equals(v(f, "cvp").toLowerCase(TR))) return fail("Gizli sorunun cevabı hatalı.");
        return ok().put("data", new JSONArray().put(new JSONObject().put("sfr", m.sfr)));
    }

    private JSONObject memberRecord(Map<String, String> f) throws JSONException {
        Member m = owned(f);
        if (m == null) return fail("Üye bulunamadı.");
        return ok().put("data", new JSONArray().put(new JSONObject().put("uAdi", m.adi).put("uCns", m.cns).put("uYas", m.yas)
                .put("uRsm", avatar(m)).put("uSor", m.sor).put("uPst", m.pst).put("uCvp", m.cvp)));
    }

    private JSONObject deleteMember(Map<String, String> f) throws JSONException {
        Member m = members.get(v(f, "uno"));
        if (m == null || !m.ref.equals(v(f, "ref"))) return fail("Üye bulunamadı.");
        m.deleted = true;
        return ok("Üye silindi.");
    }

    private JSONObject updateGeneral(Map<String, String> f) throws JSONException {
        Member m = owned(f);
        if (m == null) return fail("Üye bulunamadı.");
        String adi = v(f, "adi").toLowerCase(TR), pst = v(f, "pst").toLowerCase(Locale.ROOT);
        String error = generalError(adi, pst, v(f, "yas"), v(f, "cns"));
        Member other = byEmail(pst);
        if (error == null && other != null && other != m) error = "Bu e-posta adresi başka bir üyede kayıtlı.";
        if (error != null) return fail(error);
        m.adi = adi;
        m.pst = pst;
        setGeneral(m, f);
        return ok("Genel bilgileriniz güncellendi.");
    }

    private JSONObject updatePassword(Map<String, String> f) throws JSONException {
        Member m = owned(f);
        if (m == null) return fail("Üye bulunamadı.");
        String ysi = v(f, "ysi");
        // A resend after the change carries the old password, which now matches the new one.
        if (!m.sfr.equals(v(f, "sfr")) && !m.sfr.equals(ysi)) return fail("Mevcut şifreniz hatalı.");
        if (ysi.length() < 2) return fail("Yeni şifre en az 2 karakter olmalı.");
        if (!validQuestion(v(f, "sor")) || v(f, "cvp").isEmpty()) return fail("Gizli soru ve cevabını giriniz.");
        m.sfr = ysi;
        m.sor = v(f, "sor");
        m.cvp = v(f, "cvp").toLowerCase(TR);
        return ok("Şifre bilgileriniz güncellendi.");
    }

    private JSONObject updateLocation(Map<String, String> f) throws JSONException {
        Member m = owned(f);
        if (m == null) return fail("Üye bulunamadı.");
        String error = locationError(v(f, "bol"), v(f, "shr"), v(f, "ilc"));
        if (error != null) return fail(error);
        setLocation(m, f);
        return ok("Konum bilgileriniz güncellendi.");
    }

    private JSONObject announcements(Map<String, String> f) throws JSONException {
        Member m = owned(f);
        if (m == null) return fail("Üye bulunamadı.").put("rek", hasAd());
        m.seenNews = true;
        return ok().put("rek", hasAd()).put("data", data.getJSONArray("duyurular"));
    }

    private JSONObject imageAd(Map<String, String> f) throws JSONException {
        if (owned(f) == null) return fail("Üye bulunamadı.");
        JSONObject ad = data.optJSONObject("reklam");
        if (!hasAd()) return ok().put("data", "").put("link", "");
        return ok().put("data", base + ad.getString("resim")).put("link", ad.getString("link"));
    }

    private JSONObject addEntryRights(Map<String, String> f) throws JSONException {
        Member m = owned(f);
        if (m == null) return fail("Üye bulunamadı.");
        String tok = v(f, "tok");
        if (purchases.containsKey(tok)) return ok(purchases.get(tok));
        int hak = number(v(f, "hak"));
        if (hak <= 0 || tok.isEmpty()) return fail("Satın alma bilgisi geçersiz.");
        m.hak += hak;
        purchases.put(tok, hak + " giriş hakkı eklendi.");
        return ok(purchases.get(tok));
    }

    // ---- contests ----

    private JSONObject contestList(List<Contest> list, String messagesOf) throws JSONException {
        JSONArray rows = new JSONArray(), messages = new JSONArray();
        for (Contest c : list) {
            JSONObject src = c.src;
            int likes = 0, dislikes = 0;
            for (Map.Entry<String, String> e : votes.entrySet()) {
                if (!e.getKey().endsWith("|" + c.id)) continue;
                if (e.getValue().equals("1")) likes++; else dislikes++;
            }
            Set<String> players = new HashSet<>();
            for (Result r : results.values()) {
                Contest played = contestById.get(r.yar);
                if (played != null && (played == c || played.parent == c)) players.add(r.uno);
            }
            rows.put(new JSONObject().put("yarid", c.id).put("yarturid", c.type)
                    .put("yarAltVar", c.subs.isEmpty() ? "0" : "1").put("yarKatVar", c.cats.isEmpty() ? "0" : "1")
                    .put("yarAdi", src.getString("adi")).put("yarAciklama", src.getString("aciklama")).put("yarResim", src.getString("resim"))
                    .put("yarBegenen", String.valueOf(likes)).put("yarBegenmeyen", String.valueOf(dislikes))
                    .put("yarKatilan", String.valueOf(players.size())));
        }
        JSONArray all = data.getJSONArray("mesajlar");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (!o.getString("yarid").equals(messagesOf)) continue;
            messages.put(new JSONObject().put("yarmsjBaslik", o.getString("yarmsjBaslik"))
                    .put("yarmsjMesaj", o.getString("yarmsjMesaj")).put("yarmsjBasZaman", o.getString("yarmsjBasZaman")));
        }
        return ok().put("data", rows).put("datamsj", messages.length() > 0 ? 1 : 0).put("mesaj", messages);
    }

    private JSONObject subContests(Map<String, String> f) throws JSONException {
        Contest c = contestById.get(v(f, "yno"));
        if (c == null || c.subs.isEmpty()) return fail("Alt yarışma bulunamadı.");
        return contestList(c.subs, c.id);
    }

    private JSONObject contestCategories(Map<String, String> f) throws JSONException {
        Contest c = contestById.get(v(f, "yno"));
        if (c == null) return fail("Yarışma bulunamadı.");
        JSONArray list = new JSONArray();
        for (String katid : c.cats) {
            JSONObject category = categories.get(katid);
            int count = 0;
            for (String q : c.questions) if (questions.get(q).getString("kat").equals(katid)) count++;
            list.put(new JSONObject().put("katid", katid).put("katAdi", category.getString("katAdi"))
                    .put("katSoruSayisi", String.valueOf(count)).put("katIcon", category.getString("katIcon")));
        }
        return ok().put("data", list);
    }

    private JSONObject prizeInfo(Map<String, String> f) throws JSONException {
        Contest c = contestById.get(v(f, "yno"));
        if (c == null || !c.src.has("odul")) return fail("Ödül bilgisi bulunamadı.");
        JSONArray odul = new JSONArray(), detay = new JSONArray();
        JSONArray prizes = c.src.getJSONArray("odul"), rows = c.src.getJSONArray("detay");
        for (int i = 0; i < prizes.length(); i++) {
            JSONObject o = prizes.getJSONObject(i);
            odul.put(new JSONObject().put("odulAdi", o.getString("odulAdi")).put("odulIcon", base + o.getString("odulIcon")));
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            detay.put(new JSONObject().put("detayTur", o.getString("detayTur")).put("detayAdi", o.getString("detayAdi"))
                    .put("detayHed", o.getString("detayHed")).put("detayAck", o.getString("detayAck"))
                    .put("detayIco", base + o.getString("detayIco")));
        }
        return ok().put("data", new JSONObject().put("odul", odul).put("detay", detay));
    }

    private JSONObject contestGate(Map<String, String> f) throws JSONException {
        Member m = owned(f);
        if (m == null) return fail("Üye bulunamadı.");
        Contest c = entryContest(f);
        if (c == null) return fail("Yarışma bulunamadı.");
        long now = System.currentTimeMillis();
        if (c.start != null && now < c.start) {
            return ok("bekle").put("trh", date(c.start)).put("zmn", Math.max(1, (c.start - now + 999) / 1000));
        }
        if (c.end != null && now > c.end) return ok("gecti").put("trh", date(c.end)).put("zmn", 86400L);
        if (c.needsRight && m.hak <= 0 && openRun(m, c, v(f, "ykn")) == null) return ok("para");
        return ok("0");
    }

    private JSONObject createRun(Map<String, String> f) throws JSONException {
        Member m = owned(f);
        if (m == null) return fail("tekrar");
        Contest c = entryContest(f);
        String ykn = v(f, "ykn").isEmpty() ? "0" : v(f, "ykn");
        long now = System.currentTimeMillis();
        if (c == null || (c.start != null && now < c.start) || (c.end != null && now > c.end)
                || (!ykn.equals("0") && !c.cats.contains(ykn))) return fail("yarismayok");
        Run run = openRun(m, c, ykn);
        if (run == null) {
            if (c.needsRight && m.hak <= 0) return fail("Giriş hakkınız yok.");
            if (c.needsRight) m.hak--;
            run = newRun(m, c, ykn, c.end == null ? now + 3600000L : Math.min(c.end, now + 3600000L));
        }
        List<String> set = new ArrayList<>();
        for (String q : c.questions) if (ykn.equals("0") || questions.get(q).getString("kat").equals(ykn)) set.add(q);
        return ok().put("data", records(set, run.yis)).put("data2", runInfo(run));
    }

    private JSONObject saveResult(Map<String, String> f) throws JSONException {
        String uno = v(f, "uno"), yar = v(f, "yar"), yis = v(f, "yis"), yid = v(f, "yid");
        if (members.get(uno) == null || contestById.get(yar) == null) return fail("Üye veya yarışma bulunamadı.");
        if (!v(f, "yap").matches("-?\\d{1,9}")) return fail("Puan geçersiz.");
        for (Run r : runs) if (r.yis.equals(yis) && r.yid.equals(yid) && r.uno.equals(uno)) r.done = true;
        record(uno + "|" + yar + "|" + yis + "|" + yid, uno, yar, Integer.parseInt(v(f, "yap")));
        return ok("Sonucunuz kaydedildi.");
    }

    private JSONObject saveComment(Map<String, String> f) throws JSONException {
        String yrm = v(f, "yrm");
        if (live(v(f, "uno")) == null || contestById.get(v(f, "yar")) == null) return fail("Üye veya yarışma bulunamadı.");
        if (yrm.length() < 3) return fail("Yorum en az 3 karakter olmalı.");
        comments.add(v(f, "uno") + "|" + v(f, "yar") + "|" + v(f, "kon") + "|" + yrm);
        return ok("Yorumunuz kaydedildi.");
    }

    private JSONObject saveLike(Map<String, String> f) throws JSONException {
        String snc = v(f, "snc");
        if (live(v(f, "uno")) == null || contestById.get(v(f, "yar")) == null) return fail("Üye veya yarışma bulunamadı.");
        if (!snc.equals("1") && !snc.equals("0")) return fail("Geçersiz oy.");
        votes.put(v(f, "uno") + "|" + v(f, "yar"), snc);
        return ok(snc.equals("1") ? "Beğeniniz kaydedildi." : "Görüşünüz kaydedildi.");
    }

    private JSONObject reportQuestion(Map<String, String> f) throws JSONException {
        if (live(v(f, "uno")) == null || !questions.containsKey(v(f, "sno"))) return fail("Soru bulunamadı.");
        reports.add(v(f, "uno") + "|" + v(f, "sno") + "|" + v(f, "yar") + "|" + v(f, "yis") + "|" + v(f, "yid"));
        return ok("Bildiriminiz alındı, teşekkürler.");
    }

    // ---- picture (type 5) and word-guess (type 6) contests ----

    private JSONObject createLevelRun(Map<String, String> f) throws JSONException {
        Member m = owned(f);
        if (m == null) return fail("tekrar");
        Contest c = contestById.get(v(f, "yno"));
        if (c == null || c.levels.isEmpty() || !c.type.equals(v(f, "ytn"))) return fail("yarismayok");
        Run run = newRun(m, c, "0", System.currentTimeMillis() + 3600000L);
        handed(m.uno, c.id).addAll(c.levels.get(0));
        return ok().put("data", records(c.levels.get(0), run.yis)).put("data2", runInfo(run));
    }

    private JSONObject nextLevel(Map<String, String> f) throws JSONException {
        Run run = run(v(f, "yis"));
        Contest c = contestById.get(v(f, "yno"));
        int level = number(v(f, "sev"));
        if (run == null || c == null || !run.yar.equals(c.id) || level < 2) return fail("Yarışma bulunamadı.");
        if (level > c.levels.size()) return fail("Bu yarışmada başka seviye yok.");
        handed(run.uno, c.id).addAll(c.levels.get(level - 1));
        return ok().put("data", records(c.levels.get(level - 1), run.yis));
    }

    private JSONObject saveLevelScore(Map<String, String> f) throws JSONException {
        String uno = v(f, "uno"), yar = v(f, "yar");
        if (members.get(uno) == null || contestById.get(yar) == null) return fail("Üye veya yarışma bulunamadı.");
        if (!v(f, "yap").matches("-?\\d{1,9}")) return fail("Puan geçersiz.");
        record(uno + "|" + yar, uno, yar, Integer.parseInt(v(f, "yap")));
        return ok("Puanınız kaydedildi.");
    }

    private JSONObject newQuestions(Map<String, String> f) throws JSONException {
        Member m = live(v(f, "uno"));
        Contest c = contestById.get(v(f, "yar"));
        if (m == null || c == null || c.levels.isEmpty()) return fail("Yarışma bulunamadı.");
        String key = m.uno + "|" + c.id + "|" + v(f, "zmn");
        if (newQuestionReplies.containsKey(key)) return newQuestionReplies.get(key);
        Run last = null;
        for (Run r : runs) if (r.uno.equals(m.uno) && r.yar.equals(c.id)) last = r;
        Set<String> seen = handed(m.uno, c.id);
        List<String> fresh = new ArrayList<>();
        for (List<String> level : c.levels) for (String q : level) if (!seen.contains(q)) fresh.add(q);
        for (String q : c.extra) if (!seen.contains(q)) fresh.add(q);
        if (last == null || fresh.isEmpty()) return fail("Yeni soru bulunamadı.");
        seen.addAll(fresh);
        JSONObject reply = ok().put("data", records(fresh, last.yis)).put("zaman", date(System.currentTimeMillis()));
        newQuestionReplies.put(key, reply);
        return reply;
    }

    // ---- rankings, score lists, analysis ----

    private JSONObject rankingCards(String scope) throws JSONException {
        JSONArray cards = new JSONArray();
        cards.put(card("0", "", ranked(scope, true, m -> true)));
        for (int i = 0; i < regions.size(); i++) {
            final String id = String.valueOf(i + 1);
            cards.put(card(id, regions.get(i), ranked(scope, true, m -> m.bol.equals(id))));
        }
        return ok().put("data", cards);
    }

    private JSONObject card(String basTur, String bolAdi, List<Member> top) throws JSONException {
        JSONObject card = new JSONObject().put("basTur", basTur).put("bolAdi", bolAdi);
        for (int n = 1; n <= 3; n++) {
            Member m = n <= top.size() ? top.get(n - 1) : null;
            card.put("yar" + n + "Adi", m == null ? "" : m.adi).put("yar" + n + "Sehir", m == null ? "" : cityName(m))
                    .put("yar" + n + "Ilce", m == null ? "" : townName(m)).put("yar" + n + "Resim", m == null ? "" : avatar(m));
        }
        return card;
    }

    private JSONObject scoreList(Map<String, String> f) throws JSONException {
        final String scope = v(f, "tur");
        if (!SCOPES.contains(scope)) return fail("Sıralama türü bulunamadı.");
        final String region = String.valueOf(regions.indexOf(v(f, "bol")) + 1);
        Map<String, int[]> totals = totals(scope);
        JSONArray rows = new JSONArray();
        int rank = 0;
        for (Member m : ranked(scope, true, x -> region.equals("0") || x.bol.equals(region))) {
            rows.put(new JSONObject().put("uyeAdi", m.adi).put("uyeShr", cityName(m)).put("uyeIlc", townName(m))
                    .put("uyeSir", String.valueOf(++rank)).put("uyeDrc", String.valueOf(totals.get(m.uno)[0])).put("uyeRsm", avatar(m)));
        }
        return ok().put("data", rows);
    }

    private JSONObject analysis(Map<String, String> f) throws JSONException {
        final Member m = owned(f);
        if (m == null) return fail("Üye bulunamadı.");
        int[] total = totals("genel").get(m.uno);
        if (total == null) total = new int[3];
        JSONObject row = new JSONObject().put("uAdi", m.adi).put("uRsm", avatar(m)).put("uShr", cityName(m)).put("uIlc", townName(m))
                .put("uPar", m.par).put("uHak", String.valueOf(m.hak)).put("uYarSay", String.valueOf(total[1]))
                .put("uOrtPua", String.valueOf(total[1] == 0 ? 0 : total[0] / total[1]))
                .put("uBasOrn", String.valueOf(total[1] == 0 ? 0 : 100 * total[2] / total[1])).put("uBilDrc", levelName(m))
                .put("uGnlSir", rank(m, x -> true)).put("uBolSir", rank(m, x -> x.bol.equals(m.bol)))
                .put("uShrSir", rank(m, x -> x.shr.equals(m.shr))).put("uİlcSir", rank(m, x -> x.ilc.equals(m.ilc)));
        return ok().put("data", new JSONArray().put(row));
    }

    private String rank(Member m, Predicate<Member> area) throws JSONException {
        return String.valueOf(ranked("genel", false, area).indexOf(m) + 1);
    }

    /** Live members of an area ordered by points in a scope (best first); played: only those with a result there. */
    private List<Member> ranked(String scope, boolean played, Predicate<Member> area) {
        final Map<String, int[]> totals = totals(scope);
        List<Member> list = new ArrayList<>();
        for (Member m : members.values()) if (!m.deleted && area.test(m) && (!played || totals.containsKey(m.uno))) list.add(m);
        Collections.sort(list, (a, b) -> {
            int pa = totals.containsKey(a.uno) ? totals.get(a.uno)[0] : 0, pb = totals.containsKey(b.uno) ? totals.get(b.uno)[0] : 0;
            return pa != pb ? Integer.compare(pb, pa) : Integer.compare(Integer.parseInt(a.uno), Integer.parseInt(b.uno));
        });
        return list;
    }

    /** Per member: {points, results, results with points above 0} over the results in a scope. */
    private Map<String, int[]> totals(String scope) {
        Map<String, int[]> totals = new HashMap<>();
        for (Result r : results.values()) {
            Contest c = contestById.get(r.yar);
            if (c == null || !(scope.equals("genel") || c.type.equals(SCOPE_TYPES.get(SCOPES.indexOf(scope))))) continue;
            int[] total = totals.get(r.uno);
            if (total == null) totals.put(r.uno, total = new int[3]);
            total[0] += r.points;
            total[1]++;
            if (r.points > 0) total[2]++;
        }
        return totals;
    }

    // ---- helpers ----

    private void record(String key, String uno, String yar, int points) {
        Result r = new Result();
        r.uno = uno;
        r.yar = yar;
        r.points = points;
        results.put(key, r);
    }

    /** A contest entered through the gate: known, not a group of sub-contests, of the type sent. */
    private Contest entryContest(Map<String, String> f) {
        Contest c = contestById.get(v(f, "yno"));
        if (c == null || !c.subs.isEmpty() || !c.levels.isEmpty() || !c.type.equals(v(f, "ytn"))) return null;
        return c;
    }

    /** The member's issued, unfinished run of a contest (a resent request gets it again). */
    private Run openRun(Member m, Contest c, String ykn) {
        long now = System.currentTimeMillis();
        for (Run r : runs) if (!r.done && r.uno.equals(m.uno) && r.yar.equals(c.id) && r.ykn.equals(ykn) && r.end > now) return r;
        return null;
    }

    private Run newRun(Member m, Contest c, String ykn, long end) {
        Run r = new Run();
        r.yis = String.valueOf(nextRun++);
        r.yid = String.valueOf(nextRun++);
        r.uno = m.uno;
        r.yar = c.id;
        r.ykn = ykn;
        r.start = System.currentTimeMillis();
        r.end = end;
        runs.add(r);
        return r;
    }

    private Run run(String yis) {
        for (Run r : runs) if (r.yis.equals(yis)) return r;
        return null;
    }

    private JSONArray runInfo(Run r) throws JSONException {
        return new JSONArray().put(new JSONObject().put("yisid", r.yis).put("yidid", r.yid)
                .put("yidZamanBasla", date(r.start)).put("yidZamanBitis", date(r.end)));
    }

    private Set<String> handed(String uno, String yar) {
        Set<String> s = handed.get(uno + "|" + yar);
        if (s == null) handed.put(uno + "|" + yar, s = new HashSet<>());
        return s;
    }

    /** The question records the app reads for the given question ids, all in the run "yis". */
    private JSONArray records(List<String> ids, String yis) throws JSONException {
        JSONObject types = data.getJSONObject("soruTurleri"), levels = data.getJSONObject("zorluklar");
        JSONArray list = new JSONArray();
        for (String id : ids) {
            JSONObject q = questions.get(id);
            String type = q.getString("tur"), options, index, answer;
            if (type.equals("4")) {
                answer = q.getString("cevap");
                options = tiles(answer, Long.parseLong(id));
                index = "0";
            } else {
                options = q.getString("secenek");
                index = q.getString("index");
                answer = type.equals("5") ? index : options.split(";;")[Integer.parseInt(index)];
            }
            JSONObject category = categories.get(q.getString("kat"));
            list.put(new JSONObject().put("yisid", yis).put("sorid", id).put("katid", category.getString("katid")).put("katAdi", category.getString("katAdi"))
                    .put("sortid", type).put("sortAdi", types.getString(type))
                    .put("sordid", q.getString("zor")).put("sordAdi", levels.getString(q.getString("zor")))
                    .put("sorSoru", q.getString("soru")).put("sorcvpSecenek", options).put("sorcvpCevap", answer)
                    .put("sorcvpCevapIndex", index).put("sorSure", q.getString("sure")).put("sorPuan", q.getString("puan"))
                    .put("sorRsm", q.optString("resim")));
        }
        return list;
    }

    /** 14 letter tiles: the answer's letters plus filler letters, shuffled the same way for a question. */
    static String tiles(String answer, long seed) {
        List<String> tiles = new ArrayList<>();
        for (char ch : answer.toCharArray()) if (ch != ' ') tiles.add(String.valueOf(ch));
        Random random = new Random(seed);
        String filler = "ABCÇDEFGHIJKLMNOÖPRSŞTUÜVYZ";
        while (tiles.size() < 14) tiles.add(String.valueOf(filler.charAt(random.nextInt(filler.length()))));
        Collections.shuffle(tiles, random);
        StringBuilder joined = new StringBuilder();
        for (String tile : tiles) joined.append(joined.length() == 0 ? "" : ";;").append(tile);
        return joined.toString();
    }

    private String generalError(String adi, String pst, String yas, String cns) {
        if (adi.length() < 2) return "Adınızı yazınız.";
        if (!pst.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Geçerli bir e-posta adresi yazınız.";
        if (!yas.matches("\\d{1,3}") || Integer.parseInt(yas) < 1) return "Yaşınızı yazınız.";
        if (cns.isEmpty()) return "Cinsiyet seçiniz.";
        return null;
    }

    private String locationError(String bol, String shr, String ilc) throws JSONException {
        int region = number(bol);
        if (region < 1 || region > regions.size()) return "Bölge seçiniz.";
        if (!cities.containsKey(shr) || !cities.get(shr).getString("BolgeID").equals(bol)) return "Şehir seçiniz.";
        if (!towns.containsKey(ilc) || !towns.get(ilc).getString("CityID").equals(shr)) return "İlçe seçiniz.";
        return null;
    }

    private boolean validQuestion(String sor) {
        int n = number(sor);
        return n >= 1 && n <= secretQuestions.size();
    }

    private static void setGeneral(Member m, Map<String, String> f) {
        m.yas = v(f, "yas");
        m.cns = v(f, "cns");
    }

    private static void setLocation(Member m, Map<String, String> f) {
        m.bol = v(f, "bol");
        m.shr = v(f, "shr");
        m.ilc = v(f, "ilc");
    }

    private Member live(String uno) {
        Member m = members.get(uno);
        return m == null || m.deleted ? null : m;
    }

    /** The live member "uno" of the account "ref". */
    private Member owned(Map<String, String> f) {
        Member m = live(v(f, "uno"));
        return m != null && m.ref.equals(v(f, "ref")) ? m : null;
    }

    private Member byEmail(String pst) {
        for (Member m : members.values()) if (!m.deleted && m.pst.equals(pst)) return m;
        return null;
    }

    private String newRef() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        SecureRandom random = new SecureRandom();
        String ref;
        do {
            StringBuilder b = new StringBuilder();
            while (b.length() < 20) b.append(chars.charAt(random.nextInt(chars.length())));
            ref = b.toString();
        } while (accounts.contains(ref));
        return ref;
    }

    private JSONObject refReply(String ref) throws JSONException {
        return ok().put("data", new JSONArray().put(new JSONObject().put("uyeRef", ref)));
    }

    private boolean hasAd() {
        JSONObject ad = data.optJSONObject("reklam");
        return ad != null && !ad.optString("resim").isEmpty();
    }

    private String avatar(Member m) {
        return base + "resim/uye/" + m.uno + ".png";
    }

    private String cityName(Member m) throws JSONException {
        return cities.containsKey(m.shr) ? cities.get(m.shr).getString("CityName") : "";
    }

    private String townName(Member m) throws JSONException {
        return towns.containsKey(m.ilc) ? towns.get(m.ilc).getString("TownName") : "";
    }

    private String levelName(Member m) throws JSONException {
        JSONArray names = data.getJSONArray("seviyeler");
        int n = number(m.grp);
        return n >= 1 && n <= names.length() ? names.getString(n - 1) : names.getString(0);
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static int number(String s) {
        return s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
    }

    private static String v(Map<String, String> f, String key) {
        String value = f.get(key);
        return value == null ? "" : value.trim();
    }

    private static void index(JSONArray list, String key, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < list.length(); i++) into.put(list.getJSONObject(i).getString(key), list.getJSONObject(i));
    }

    private static List<String> strings(JSONArray list) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) out.add(list.getString(i));
        return out;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("stt", 1);
    }

    private static JSONObject ok(String msj) throws JSONException {
        return ok().put("msj", msj);
    }

    private static JSONObject fail(String msj) throws JSONException {
        return new JSONObject().put("stt", 0).put("msj", msj);
    }
}
