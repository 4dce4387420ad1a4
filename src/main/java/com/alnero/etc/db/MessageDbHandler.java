/*
 * Stores and reads message entities per user in msgclasstable. Each row holds one
 * MessageCommonEntity turned into bytes by Java serialization, plus a user ID and a type string.
 * saveEntity writes a blob, findList reads the blobs back and deserializes them, and deleteAll
 * removes a user's rows; all three share the DBHelper singleton.
 */
package com.alnero.etc.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alnero.etc.entity.MessageCommonEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class MessageDbHandler {

    /**
     * Removes every row whose userID matches, whatever its type.
     */
    public static void deleteAll(Context context, String userID) {
        DBHelper instens = DBHelper.getInstens(context);
        SQLiteDatabase db = instens.getWritableDatabase();
        db.delete("msgclasstable", "userID = ?", new String[]{userID});
    }

    public static void saveEntity(Context context, MessageCommonEntity entity, String userID, String type) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The entity and every object it references must be serializable; otherwise
            // writeObject throws and no row is inserted.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(entity);
            oos.flush();
            // The bytes are taken after flush, so the buffer holds the complete serialized object.
            byte[] target = baos.toByteArray();
            oos.close();
            baos.close();
            DBHelper instens = DBHelper.getInstens(context);
            SQLiteDatabase db = instens.getWritableDatabase();
            // Passed as bound arguments, the byte array is stored as a blob and the two strings as
            // text.
            db.execSQL("insert into msgclasstable(classtabledata,userID,type) values(?,?,?)",
                    new Object[]{target, userID,type});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "信息中心插入数据库失败-->" + e.getMessage());
        }
    }

    /**
     * A null type matches all of the user's rows; otherwise the type is compared as text, so 3
     * becomes "3" and matches rows saved with type "3".
     */
    public static ArrayList<MessageCommonEntity> findList(Context context, String userID,Integer type) {
        ArrayList<MessageCommonEntity> list = new ArrayList<>();
        DBHelper instens = DBHelper.getInstens(context);
        SQLiteDatabase db = instens.getReadableDatabase();
        Cursor c = null;
        if(type == null){
            c = db.rawQuery("select * from msgclasstable where userID =?",new String[]{userID});
        } else {
            c = db.rawQuery("select * from msgclasstable where userID = ? and  type=?", new String[]{userID,type+""});
        }
        if (c != null) {
            while (c.moveToNext()) {
                // The column is looked up by name, so the column order returned by select * does
                // not matter.
                byte[] target = c.getBlob(c.getColumnIndex("classtabledata"));
                ByteArrayInputStream bais = new ByteArrayInputStream(target);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    MessageCommonEntity entity = (MessageCommonEntity) ois.readObject();
                    list.add(entity);
                    ois.close();
                    bais.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("TAG", "信息中心本地数据查询失败-->" + e.getMessage());
                }
            }
            c.close();
        }
        // Returns an empty list when no rows match, never null.
        return list;
    }
}
