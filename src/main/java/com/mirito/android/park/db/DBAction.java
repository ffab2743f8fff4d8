/*
 * Static helpers over xUtils DbUtils for local chat storage of messages, users and conversations.
 * Each method builds its own DbUtils on the application instance and catches DbException instead
 * of throwing, returning an empty list, null, false or 0 as its fallback. insertChatMessage saves
 * the message and both its users, then saveOrUpdateConversation keeps one conversation row per
 * receiver id: it creates the row when isHaveConversation finds none, and otherwise overwrites the
 * last message and time, raising the count it reads from getUnreadCount by one for unread
 * messages. queryChatMessages rebuilds messages from raw rows and attaches sender and receiver
 * through queryUser.
 */
package com.mirito.android.park.db;

import android.database.Cursor;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.entity.chat.ChatConversationVO;
import com.mirito.android.park.entity.chat.ChatMessageVO;
import com.mirito.android.park.utils.BaseUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DBAction {

    public static ArrayList<ChatMessageVO> queryChatMessages() {
        DbUtils db = DbUtils.create(BaseApplication.getInstance());
        db.configAllowTransaction(true);
        ArrayList<ChatMessageVO> vos = new ArrayList<>();
        try {
            // Rows come back oldest first by msg_time, and each column is looked up by name.
            String sql = "SELECT * FROM chat_meesage ORDER BY msg_time asc";
            Cursor cursor = db.execQuery(sql);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
                String receiver_id = cursor.getString(cursor.getColumnIndex("receiver_id"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                int direct = cursor.getInt(cursor.getColumnIndex("direct"));
                long msg_time = cursor.getLong(cursor.getColumnIndex("msg_time"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                ChatMessageVO vo = new ChatMessageVO();
                vo.setId(id);
                vo.setTitle(title);
                vo.setSenderId(senderId);
                vo.setReceiverId(receiver_id);
                vo.setContent(content);
                vo.setDirect(direct);
                vo.setMsgTime(msg_time);
                vo.setType(type);
                vo.setStatus(status);
                // Each row costs two further queries; a user whose lookup throws is attached as
                // null.
                vo.setReceiver(queryUser(receiver_id));
                vo.setSender(queryUser(senderId));
                vos.add(vo);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return vos;
    }

    public static UserVO queryUser(String id) {
        DbUtils db = DbUtils.create(BaseApplication.getInstance());
        db.configAllowTransaction(true);
        UserVO vo=null;
        try {
            // Returns the first UserVO whose id column equals the given id.
            vo=db.findFirst(Selector.from(UserVO.class).where("id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return vo;
    }
    public static List<ChatConversationVO> queryConversations() {
        DbUtils db = DbUtils.create(BaseApplication.getInstance());
        db.configAllowTransaction(true);
        // Stays null rather than an empty list when the query throws.
        List<ChatConversationVO> vos=null;
        try {
            vos = db.findAll(Selector.from(ChatConversationVO.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return vos;
    }

    public static void insertUser(UserVO resultData) {
        DbUtils db = DbUtils.create(BaseApplication.getInstance());
        db.configAllowTransaction(true);
        try {
            // saveOrUpdate inserts a new row or updates the one with the same primary key.
            db.saveOrUpdate(resultData);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void insertChatMessage(ChatMessageVO message){
        DbUtils db = DbUtils.create(BaseApplication.getInstance());
        db.configAllowTransaction(true);
        try {
            // Message, receiver and sender are saved before the conversation update, which reads
            // receiver and sender from the message; a DbException from any save skips the steps
            // after it.
            db.saveOrUpdate(message);
            db.saveOrUpdate(message.getReceiver());
            db.saveOrUpdate(message.getSender());
            saveOrUpdateConversation(message);
            BaseUtil.log("insertChatMessage","消息插入数据库成功!");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public static void insertChatConversation(ChatConversationVO resultData) {
        DbUtils db = DbUtils.create(BaseApplication.getInstance());
        db.configAllowTransaction(true);
        try {
            db.saveOrUpdate(resultData);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void saveOrUpdateConversation(ChatMessageVO message){
        DbUtils db = DbUtils.create(BaseApplication.getInstance());
        db.configAllowTransaction(true);
        // Conversations are matched by receiver id alone, so all messages to one receiver share a
        // row.
        if(isHaveConversation(message)){
            SqlInfo sql=null;
            // For an unread message the stored count is read and raised by one, e.g. 3 becomes 4;
            // other statuses update only the message text and time and leave the count unchanged.
            if(message.getStatus()==ChatMessageVO.Status.UNREADED){
                int unreadCount=getUnreadCount(message.getReceiver().getId());
                ++unreadCount;
                sql = new SqlInfo("UPDATE chat_conversation SET message = ?,time = ?,unread_count = ? WHERE receiver_id = ?"
                        ,message.getContent(),message.getMsgTime(),unreadCount,String.valueOf(message.getReceiver().getId()));
            }else{
                sql = new SqlInfo("UPDATE chat_conversation SET message = ?,time = ? WHERE receiver_id = ?"
                        ,message.getContent(),message.getMsgTime(),String.valueOf(message.getReceiver().getId()));
            }
            try {
                db.execNonQuery(sql);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }else{
            // A new conversation always starts with an unread count of 1, whatever the message
            // status.
            ChatConversationVO conversation = new ChatConversationVO();
            conversation.setAvatar(message.getReceiver().getAvatarurl());
            conversation.setGroup(false);
            conversation.setMessage(message.getContent());
            conversation.setName(message.getReceiver().getUsername());
            conversation.setReceiverId(message.getReceiver().getId());
            conversation.setSenderId(message.getSender().getId());
            conversation.setTime(message.getMsgTime());
            conversation.setUnreadCount(1);
            // This second setGroup call overrides the earlier false: any chat type other than 0
            // marks the conversation as a group.
            conversation.setGroup(message.getChatType()!=0);
            insertChatConversation(conversation);
        }
    }
    /**
     *查询会话列表表中是否有指定用户
     */
    public static boolean isHaveConversation(ChatMessageVO message){
        DbUtils db = DbUtils.create(BaseApplication.getInstance());
        db.configAllowTransaction(true);

        SqlInfo sql = new SqlInfo("select count(*) from chat_conversation WHERE receiver_id = ?"
                ,String.valueOf(message.getReceiver().getId()));
        int recordCount=0;
        try {
            Cursor cursor = db.execQuery(sql);
            // count(*) yields a single row; the loop just keeps its value.
            while (cursor.moveToNext()) {
                recordCount = cursor.getInt(0);
            }
            cursor.close();
            if(recordCount==0){
                return false;
            }else{
                return true;
            }
        } catch (DbException e) {
            // recordCount is whatever was read before the failure, normally 0, so a failed check
            // usually reports no conversation and the caller takes the insert path.
            return (recordCount!=0);
        }
    }
    /**
     * 更新聊天会话列表表，设置未读数目为0，即把已读信息变为0
     * @param receiver_id 接收人id
     */
    public static void updateConversationWhiteRead(String receiver_id) {
        DbUtils db = DbUtils.create(BaseApplication.getInstance());
        db.configAllowTransaction(true);
        // Resets the unread count of the conversation for this receiver to zero.
        SqlInfo sql = new SqlInfo("UPDATE chat_conversation SET unread_count = 0  WHERE receiver_id = ?",String.valueOf(receiver_id));
        try{
            db.execNonQuery(sql);
        }catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     *查询指定会话的未读数目
     */
    public static int getUnreadCount(String receiver_id){
        DbUtils db = DbUtils.create(BaseApplication.getInstance());
        db.configAllowTransaction(true);

        SqlInfo sql = new SqlInfo("select unread_count from chat_conversation where receiver_id = ?", String.valueOf(receiver_id));
        int unread_count=0;
        try {
            Cursor cursor = db.execQuery(sql);
            // With no matching row the result stays 0; with several, the last row read wins.
            while (cursor.moveToNext()) {
                unread_count = cursor.getInt(0);
            }
            cursor.close();
            return unread_count;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return unread_count;
    }
}
