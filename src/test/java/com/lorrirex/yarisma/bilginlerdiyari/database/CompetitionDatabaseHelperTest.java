package com.lorrirex.yarisma.bilginlerdiyari.database;

import com.lorrirex.yarisma.bilginlerdiyari.AppHost;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Profile;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The local store of a contest entry and its questions (written by SyfYarismaGecis, read by the contest screens). */
@RunWith(RobolectricTestRunner.class)
public class CompetitionDatabaseHelperTest {

    private final CompetitionDatabaseHelper db = new CompetitionDatabaseHelper(AppHost.context());

    /** A question row as SyfYarismaGecis stores one; answer and image may be empty. */
    private int question(int contest, String sorid, String text, String answer, String order) {
        return db.insertCompetitionDetail("" + contest, "1", "1000", sorid, "11", "Tarih", "5", "Doğru Yanlış", "1", "Kolay",
                text, "Doğru;;Yanlış", answer, "0", "15", "5", "", "aktif", order);
    }

    @Test
    public void contestAndQuestionsAreReadBackThroughTheNamedGetters() {
        int contest = db.insertCompetition("1", "1", "3", "2", "0", "1000", "1001", "2024-05-01 10:00:00", "2024-05-01 11:00:00", "aktif");
        assertTrue(contest > 0);
        int first = question(contest, "102", "Cumhuriyet 1923 yılında ilan edildi.", "0", "1");
        question(contest, "106", "Van Gölü bir tatlı su gölüdür.", "", "2");

        ArrayList<Record> questions = db.getDetailsByCompetition(contest, "");
        assertEquals(2, questions.size());
        Record question = db.getDetailById("" + first).get(0);
        assertEquals("" + first, question.getId());
        assertEquals("102", question.getQuestionNo());
        assertEquals("Tarih", question.getCategoryName());
        assertEquals("Doğru Yanlış", question.getSubCategoryName());
        assertEquals("Kolay", question.getDetailName());
        assertEquals("Cumhuriyet 1923 yılında ilan edildi.", question.getQuestionText());
        assertEquals("Doğru;;Yanlış", question.getOptions());
        assertEquals("0", question.getAnswer());
        assertEquals("0", question.getAnswerIndex());
        assertEquals("15", question.getDuration());
        assertEquals("5", question.getPoints());
        assertEquals("1", question.getOrder());
        assertEquals("", questions.get(1).getAnswer());
        assertEquals(2, db.countDetails(contest));

        Profile entry = db.getCompetitions(contest).get(0);
        assertEquals("3|1000|1001|2024-05-01 11:00:00", entry.getCompetitionNo() + "|" + entry.getActionNo() + "|" + entry.getActionDetailNo() + "|" + entry.getEndTime());
        assertEquals("aktif", entry.getStatus());

        assertTrue(db.deleteDetailsByCompetition("" + contest));
        assertEquals(0, db.countDetails(contest));
    }

    @Test
    public void questionRowWithAnEmptyRequiredFieldIsRefused() {
        int contest = db.insertCompetition("1", "1", "3", "2", "0", "1000", "1001", "2024-05-01 10:00:00", "2024-05-01 11:00:00", "aktif");
        assertEquals(0, question(contest, "102", "", "0", "1"));
        assertEquals(0, question(contest, "", "Soru", "0", "1"));
        assertEquals(0, db.insertCompetition("1", "", "3", "2", "0", "1000", "1001", "2024-05-01 10:00:00", "2024-05-01 11:00:00", "aktif"));
        assertEquals(0, db.getDetailsByCompetition(contest, "").size());
    }
}
