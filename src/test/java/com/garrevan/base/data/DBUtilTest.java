package com.garrevan.base.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.garrevan.base.domain.Msg;
import com.garrevan.base.domain.User;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the app keeps in cloudwindow.db: the SERVER row CloudWindowApp starts from, the user, and
 * the message centre's messages with their read flag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBUtilTest {
    private DBUtil db;

    @Before
    public void open() {
        db = new DBUtil(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serverRowIsOneRowReadBack() {
        assertNull(db.getServerInfo());
        db.addServerInfo("http://198.51.100.1:80", "198.51.100.1:6779");
        db.addServerInfo("http://127.0.0.1:8080", "127.0.0.1:6779");
        HashMap<String, String> server = db.getServerInfo();
        assertEquals("http://127.0.0.1:8080", server.get("API_ADDR"));
        assertEquals("127.0.0.1:6779", server.get("LOGIN_ADDR"));
    }

    @Test
    public void aVersion9DatabaseIsUpgradedAndKeepsItsServerRow() {
        db.addServerInfo("http://127.0.0.1:8080", "127.0.0.1:6779");
        // back to version 9: without the tables and the column that the step from 9 adds
        SQLiteDatabase old = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(DBConst.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("DROP TABLE " + DBConst.TABLE_NAME_STEP_COUNT);
        old.execSQL("DROP TABLE " + DBConst.TABLE_NAME_STEP_COUNT_WHEN_REBOOT);
        old.execSQL("DROP TABLE " + DBConst.TABLE_NAME_INFORMATION);
        old.execSQL("ALTER TABLE " + DBConst.TABLE_NAME_MSG + " DROP COLUMN " + DBConst.IMAGE);
        old.setVersion(9);
        old.close();
        assertEquals("127.0.0.1:6779", new DBUtil(RuntimeEnvironment.getApplication()).getServerInfo().get("LOGIN_ADDR"));
    }

    @Test
    public void userIsFoundByUidOrPhoneAndAddedAgainOnlyChangesPassword() {
        assertFalse(db.addUser(user("u1", "13800138000", null, "Alice")));
        assertTrue(db.addUser(user("u1", "13800138000", "pw1", "Alice")));
        assertTrue(db.addUser(user("u1", "13800138000", "pw2", "Bob")));

        User byUid = new User();
        db.loadUser(byUid, DBUtil.KeyType.UID, "u1");
        assertEquals("pw2", byUid.getPassword());
        assertEquals("Alice", byUid.getNickname());
        User byPhone = new User();
        db.loadUser(byPhone, DBUtil.KeyType.USER_NAME, "13800138000");
        assertEquals("u1", byPhone.getUid());
    }

    @Test
    public void unreadMessagesCountPerUserAndTypeUntilRead() {
        long deviceMsg = db.addMsg(msg("u1", "typeDevice", "d1", "1000"));
        db.addMsg(msg("u1", "typeOfficial", null, "2000"));
        db.addMsg(msg("u2", "typeDevice", "d1", "3000"));
        assertEquals(2, db.getUnReadMsgCount(null, (String) null, "u1"));
        assertEquals(1, db.getUnReadMsgCount(" and TYPE = ?", new String[]{"typeDevice"}, "u1"));

        ContentValues read = new ContentValues();
        read.put("ISREAD", "1");
        db.updateMsg(read, "ID= ?", new String[]{String.valueOf(deviceMsg)});
        assertEquals(1, db.getUnReadMsgCount(null, (String) null, "u1"));
        List<Msg> page = db.getMsgWithPage(0, 10, null, null, "u1");
        assertEquals("2000", page.get(0).getRecvTime());
        assertEquals("1", page.get(1).getIsRead());

        db.deleteDeviceMsgById("d1", "u1");
        assertEquals(1, db.getMsgWithPage(0, 10, null, null, "u1").size());
        assertEquals(1, db.getUnReadMsgCount(null, (String) null, "u2"));
    }

    private static User user(String uid, String phone, String password, String nickname) {
        User u = new User();
        u.setUid(uid);
        u.setTelephone(phone);
        u.setNickname(nickname);
        u.setPassword(password);
        return u;
    }

    private static Msg msg(String user, String type, String device, String time) {
        Msg m = new Msg();
        m.setUser(user);
        m.setType(type);
        m.setDeviceId(device);
        m.setRecvTime(time);
        m.setIsRead("0");
        return m;
    }
}
