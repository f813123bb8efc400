/*
 * Tests MailManager against a local GreenMail server. It covers writing a data row to an .eml file
 * and sending it, fetching that mail back by data id, mapping it into the user's tables, and
 * deleting it over IMAP. It also covers the path rules that pick mail folders and local file
 * locations. setUp saves the login preferences and writes a small image that each test row points
 * to twice. The last test adds an OssStubServer and checks how replaceOssPath handles changed,
 * identical and stale images.
 */
package com.weldario.mark.service.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.weldario.mark.LocalMail;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.MailInfo;
import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.stubs.OssStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MailManagerTest {
    private static final String USER = "abcdef12";
    private GreenMail greenMail;
    private MailManager mailManager;
    private MailConfig config;
    private File image;

    @Before
    public void setUp() {
        CommUtils.setContext(RuntimeEnvironment.getApplication());
        CommUtils.savePreference("userid", USER);
        CommUtils.savePreference("email", "me@mark.test");
        CommUtils.savePreference("password", "pw");
        greenMail = LocalMail.start();
        greenMail.setUser("me@mark.test", "me@mark.test", "pw");
        mailManager = new MailManager(UserManager.getInstance().getUserInfo());
        config = new MailConfig(UserManager.getInstance().getUserInfo());
        image = new File(CommUtils.getContext().getFilesDir(), "pics/a.png");
        FileUtils.saveContentToFile("png-a", image);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private DbDataInfo data(String dataId) {
        DbDataInfo info = new DbDataInfo();
        info.dataId = dataId;
        // The category is the first four characters of the id, for example "1001" from
        // "1001_1470585600000".
        info.dataCategory = dataId.substring(0, 4);
        info.title = "t";
        info.tags = "red,blue";
        // The image path appears twice, in the files list and in the html img src; after mapping,
        // the local path is expected to be gone.
        info.content = "{\"files\":[\"" + image.getAbsolutePath() + "\"],\"html\":\"<img src='"
                + image.getAbsolutePath() + "'>\"}";
        // getMailPath picks the local directory by category, as the last assertions of
        // deletesMailAndMapsPaths show.
        info.mailPath = MailManager.getMailPath(USER, info);
        return info;
    }

    private DbDataInfo send(String dataId) {
        DbDataInfo info = data(dataId);
        assertTrue(mailManager.saveDbInfoToMail(info, config));
        assertEquals(0, mailManager.sendMail(info.mailPath, config));
        return info;
    }

    @Test
    public void savesAndSendsDataMail() throws Exception {
        // A null row is refused with false before any file is written.
        assertFalse(mailManager.saveDbInfoToMail(null, config));
        send("1001_1470585600000");
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        assertEquals("1001_1470585600000", greenMail.getReceivedMessages()[0].getSubject());
        // A file path that does not exist gives -1 instead of 0.
        assertEquals(-1, mailManager.sendMail(new File(image.getParent(), "none.eml").getPath(), config));
        MailInfo text = new MailInfo();
        text.subject = "hello";
        text.content = "body";
        // This overload takes a MailInfo and reports success as a boolean, not as a code.
        assertTrue(mailManager.sendMail(text, config));
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        assertEquals("hello", greenMail.getReceivedMessages()[1].getSubject());
    }

    @Test
    public void receivesAndMapsDataMail() throws Exception {
        String id = "1007_1470585600000";
        send(id);
        greenMail.waitForIncomingEmail(5000, 1);
        File local = new File(CommUtils.getContext().getCacheDir(), "in/" + id + ".eml");
        // The folder argument comes from convertMailPath; the mail is written to the given local
        // path and that file is returned.
        File eml = mailManager.receiveMailToFileByDataId(MailManager.convertMailPath(id), id, local.getPath(), config);
        assertTrue(eml.isFile());
        // Without a DBManager the mapping is refused with false.
        assertFalse(mailManager.mapMailToSQL(null, eml, config));
        DBManager dbManager = new DBManager(CommUtils.getContext(), USER);
        assertTrue(mailManager.mapMailToSQL(dbManager, eml, config));
        DbDataInfo row = dbManager.getDataDAO("").findDataById(id);
        assertEquals(eml.getAbsolutePath(), row.mailPath);
        assertEquals("red,blue", row.tags);
        // The local image path is gone from the stored content; the first file path now points at
        // a copy whose content still reads "png-a".
        assertFalse(row.content.contains(image.getAbsolutePath()));
        assertEquals("png-a", FileUtils.getJsonFromSD(new File(row.getFilePaths().get(0))));
        assertEquals(row.content, dbManager.getMarkDataDAO("").findContentById(id));
        // The tags "red,blue" are indexed one by one, so a lookup by "blue" finds the row.
        assertTrue(dbManager.getDataTagDAO("").findDataIdsByTag("blue").contains(id));
        ReceiveMailInfo read = MailManager.readMailInfoFromFile(eml, config);
        assertEquals(id, read.subject);
        assertEquals(2, read.attachments.size());
    }

    @Test
    public void deletesMailAndMapsPaths() throws Exception {
        String id = "1001_1470585600000";
        send(id);
        greenMail.waitForIncomingEmail(5000, 1);
        assertTrue(mailManager.deleteMailByIMAP(id, config));
        File local = new File(CommUtils.getContext().getCacheDir(), "x.eml");
        // Once the mail is deleted, fetching it by id returns null instead of a file.
        assertNull(mailManager.receiveMailToFileByDataId(MailManager.convertMailPath(id), id, local.getPath(), config));
        greenMail.stop();
        // With the server stopped, an empty id still gives true, while a real id gives false
        // because the delete cannot reach the server.
        assertTrue(mailManager.deleteMailByIMAP("", config));
        assertFalse(mailManager.deleteMailByIMAP(id, config));

        // convertMailPath cases: "1004_1" gives "1004"; "1007_<millis>" gives the millis formatted
        // as yyyy_MM plus "/1007"; "1001_x" and the short "10" fall back to "INBOX"; null and
        // empty give null.
        assertEquals("1004", MailManager.convertMailPath("1004_1"));
        assertEquals(CommUtils.paserTimeToYMD(1470585600000L, "yyyy_MM") + "/1007",
                MailManager.convertMailPath("1007_1470585600000"));
        assertEquals("INBOX", MailManager.convertMailPath("1001_x"));
        assertEquals("INBOX", MailManager.convertMailPath("10"));
        assertNull(MailManager.convertMailPath(null));
        assertNull(MailManager.convertMailPath(""));
        FileAccessor dirs = FileAccessor.getInstance(USER);
        // Category 1001 files go under categoryNotePath and 1005 under categoryProfilePath, each
        // named by data id plus ".eml".
        assertEquals(new File(dirs.categoryNotePath, "1001_1.eml").getAbsolutePath(), data("1001_1").mailPath);
        assertEquals(new File(dirs.categoryProfilePath, "1005_1.eml").getAbsolutePath(), data("1005_1").mailPath);
    }

    @Test
    public void uploadsImagesToOss() throws Exception {
        File store = new File(CommUtils.getContext().getCacheDir(), "oss");
        OssStubServer oss = new OssStubServer(store, 0);
        try {
            CommUtils.savePreference("oss_endpoint", oss.getEndpoint());
            File b = new File(image.getParent(), "b.png");
            FileUtils.saveContentToFile("png-b", b);
            DbDataInfo info = data("1001_1");
            info.content = info.content.replace("]", ",\"" + b.getAbsolutePath() + "\"]");
            // The upload directory is the user id's first three character pairs, then the full
            // user id, then the data id.
            String dir = "ab/cd/ef/" + USER + "/1001_1/";
            File same = new File(store, "mark/" + dir + "a.png");
            File stale = new File(store, "mark/" + dir + "old.png");
            FileUtils.saveContentToFile("png-a", same);
            FileUtils.saveContentToFile("old", stale);
            // same already holds identical content with an old timestamp, so an unchanged
            // lastModified afterwards shows it was not uploaded again.
            same.setLastModified(1000000L);

            mailManager.replaceOssPath(info);
            assertEquals(1000000L, same.lastModified());
            assertEquals("png-b", new String(Files.readAllBytes(new File(store, "mark/" + dir + "b.png").toPath())));
            assertTrue(info.content.contains("oss://mark/" + dir + "a.png"));
            assertTrue(info.content.contains("oss://mark/" + dir + "b.png"));
            assertFalse(info.content.contains(image.getParent()));
            // The stale file is polled for up to about 5 seconds (50 × 100 ms), because its
            // removal may finish after replaceOssPath returns.
            for (int i = 0; i < 50 && stale.exists(); i++) {
                Thread.sleep(100);
            }
            assertFalse(stale.exists());
        } finally {
            oss.stop();
        }
    }
}
