/*
 * Checks the rules of the rasline DatabaseHandler on a fresh Robolectric application for each
 * test, whose database starts with three contacts: two at level LHF and one District Mentor. The
 * tests call the handler in the same order the app's screens do: they set flags or a time on a
 * stored user, then add that user to the calls or m list, or add a message, then set its direction
 * and delivery status. Results are turned into strings by small renderers, so a failing assertion
 * shows the whole list in its returned order.
 */
package com.calrovan.rasline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrovan.rasline.helper.DatabaseHandler;
import com.calrovan.warmline.models.CallItem;
import com.calrovan.warmline.models.Msg;
import com.calrovan.warmline.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rasline DatabaseHandler rules, used as the lists and chat screens use them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {
    /**
     * Replaced before each test, so every test starts from the same three contacts.
     */
    private DatabaseHandler db;

    @Before
    public void contacts() {
        // As StartingActivity / ReloadService store the district's contacts.
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Each identifier is also the user's jsonID and the end of its mobile number;
        // getContactByID later looks users up by the identifier as an int.
        db.addContact(user("1001", "Asha Verma", "LHF"));
        db.addContact(user("1002", "Ravi Kumar", "LHF"));
        db.addContact(user("1003", "Meena Das", "District Mentor"));
    }

    @Test
    public void contactsListShowsLhfToMentorsAndEveryLevelToSuperMentor() {
        List<User> lhf = db.getContactsByLevel("LHF");
        assertEquals("[1001 LHF, 1002 LHF]", describe(lhf));
        // The Super Mentor's list shows each contact's level under its name.
        assertEquals("[1001 LHF, 1002 LHF, 1003 District Mentor]", describe(db.getAllContacts()));
    }

    @Test
    public void chatsListHoldsEachMessagedUserOnceFilteredByLevel() {
        // As ContactsDetailsActivity adds a contact to the chats (m) list on a message.
        for (User u : db.getAllContacts()) {
            // Each contact must pass checkMByID before it is added, and 1001 fails it afterwards,
            // so it returns true while the id is not yet in the m list.
            assertTrue(db.checkMByID(Integer.valueOf(u.getIdentifier())));
            if (!u.getIdentifier().equals("1002")) {
                // Direction 1 is set on the user before it is added; getMByMessageDirection(1)
                // finds both added users, and direction 2 finds none.
                u.setMessageDirection(1);
                db.addUserToM(u);
            }
        }
        assertFalse(db.checkMByID(1001));
        assertTrue(db.checkMByID(1002));
        assertEquals("[1001, 1003]", ids(db.getMByMessageDirection(1)));
        // Adding the level filter drops 1003, whose level is District Mentor, which leaves only
        // 1001.
        assertEquals("[1001]", ids(db.getMByMessageDirectionAndLevel(1, "LHF")));
        assertEquals("[]", ids(db.getMByMessageDirection(2)));
    }

    @Test
    public void callsListShowsIncomingMissedAndOutgoingNewestFirst() {
        // Incoming missed call from 1001, as IncomingCallScreenActivity records it.
        User caller = db.getContactByID(1001);
        // The flags and time are set on the stored contact first, then the contact is read again
        // and added, so the expected call row carries io2, missed1 and the 10:00 time.
        db.setIOContactFlag(caller, 2);
        db.setTimeInDB(caller, "2024-05-01 10:00");
        db.setMissedCall(caller, 1);
        db.addUserToCalls(db.getContactByID(1001));
        // Outgoing call to 1002 from the contacts list, as ContactsDetailsActivity.call does.
        User callee = db.getContactsByLevel("LHF").get(1);
        db.setIOContactFlag(callee, 1);
        db.setTimeInDB(callee, "2024-05-01 11:00");
        db.addUserToCalls(db.getContactByID(1002));
        // The District Mentor call is stored but filtered out of the LHF list, and an unknown
        // identifier returns null.
        db.addUserToCalls(db.getContactByID(1003));
        assertNull(db.getContactByID(2001));

        List<CallItem> calls = db.getAllCallsByLevel("LHF");
        // The handler returns calls oldest first, [1001, 1002]; reversing them gives [1002, 1001],
        // the newest first, as the calls list shows them.
        Collections.reverse(calls);
        assertEquals("[1002 io1 missed0 2024-05-01 11:00, 1001 io2 missed1 2024-05-01 10:00]",
                describeCalls(calls));
        // Without a level filter all three calls count, the District Mentor call included.
        assertEquals(3, db.getAllCalls().size());
    }

    @Test
    public void callDetailsShowThatContactsCallsAtItsLevel() {
        db.addUserToCalls(db.getContactByID(1001));
        db.addUserToCalls(db.getContactByID(1002));
        db.addUserToCalls(db.getContactByID(1001));
        db.addUserToCalls(db.getContactByID(1003));
        // Index 0 is the first call from 1001; the handler keeps one row for each added call, so
        // that contact has two LHF rows.
        CallItem item = db.getAllCallsByLevel("LHF").get(0);
        assertEquals(2, db.getCallsByIdentifierAndLevel(item.getIdentifier(), item.getLevel()).size());
        // 1003 has a call, but not at level LHF, so the level filter gives zero and the
        // identifier-only lookup gives one.
        assertEquals(0, db.getCallsByIdentifierAndLevel("1003", "LHF").size());
        assertEquals(1, db.getCallsByIdentifier("1003").size());
    }

    @Test
    public void deliveredAndFailedUpdatesChangeOnlyThatMessage() {
        // Own identifier 1003 chats with 1001: two sent, one received, one to another contact.
        sent("1003 m1", "1001");
        sent("1003 m2", "1001");
        Msg in = msg("1003 m3", "1001", "Received");
        db.addMessage(in);
        db.setMessageDirection(in, 0);
        sent("1003 m4", "1002");

        // The update carries only the message id and a null receiver, yet 1001's messages change,
        // so updates match on message id alone.
        db.setMessageDeliveryStatus(msg("1003 m1", null, "Delivered"), "Delivered");
        db.setMessageDeliveredTime(msg("1003 m1", null, "Delivered"), "2024-05-01 10:01");
        // m2 gets no delivered time, and it renders as an empty string, not null.
        db.setMessageDeliveryStatus(msg("1003 m2", null, "Failed"), "Failed");

        List<String> shown = new ArrayList<>();
        // Messages come back for receiver 1001 in insertion order, from both directions; m4, sent
        // to 1002, is left out.
        for (Msg m : db.getMessagesByReceiverIdentifier("1001")) {
            shown.add(m.getMessageID() + " " + m.getDirection() + " " + m.getDeliverStatus() + " "
                    + m.getDeliveredTime());
        }
        assertEquals("[1003 m1 1 Delivered 2024-05-01 10:01, 1003 m2 1 Failed , 1003 m3 0 Received ]",
                shown.toString());
        // m4 was never updated, so the updates to m1 and m2 did not touch it.
        assertEquals("Pending", db.getMessageByMessageID("1003 m4").getDeliverStatus());
        // The LHF chat screen shows the sent messages only.
        assertEquals(2, db.getMessagesByReceiverIdentifierAndDirection("1001", 1).size());
    }

    /** As onMessageSent stores a sent message. */
    private void sent(String id, String receiver) {
        // Direction and status are set both on the object and through the handler, in the order
        // the sent path uses.
        Msg m = msg(id, receiver, "Pending");
        m.setDirection(1);
        db.addMessage(m);
        db.setMessageDirection(m, 1);
        db.setMessageDeliveryStatus(m, "Pending");
    }

    private static Msg msg(String id, String receiver, String status) {
        // The sender is always 1003 and the time and text are fixed; only the id, the receiver and
        // the status vary.
        return new Msg(id, "1003", receiver, "2024-05-01 10:00", "", "hello", status);
    }

    private static User user(String identifier, String name, String level) {
        User u = new User();
        u.setJsonID(identifier);
        // For example, identifier 1001 gives mobile 980001001.
        u.setMobile("98000" + identifier);
        u.setIdentifier(identifier);
        u.setFullName(name);
        u.setLevel(level);
        return u;
    }

    private static String describe(List<User> users) {
        List<String> out = new ArrayList<>();
        // Renders each user as identifier then level, for example "1003 District Mentor".
        for (User u : users) out.add(u.getIdentifier() + " " + u.getLevel());
        return out.toString();
    }

    private static String ids(List<User> users) {
        List<String> out = new ArrayList<>();
        for (User u : users) out.add(u.getIdentifier());
        return out.toString();
    }

    private static String describeCalls(List<CallItem> calls) {
        List<String> out = new ArrayList<>();
        for (CallItem c : calls) {
            // Renders each call as identifier, io flag, missed flag and time, the fields the calls
            // list tests compare.
            out.add(c.getIdentifier() + " io" + c.getIOCallFlag() + " missed" + c.getMissedCallFlag()
                    + " " + c.getTime());
        }
        return out.toString();
    }
}
