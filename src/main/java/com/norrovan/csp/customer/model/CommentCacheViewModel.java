/*
 * Keeps comments in the local database through the app's database helper and the ORMLite Comment
 * DAO. It saves and deletes comments under a parent, rewrites a comment's attachment JSON, and
 * queries the stored comments for one related record. The class holds no state beyond the context
 * it was built with.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentCacheViewModel {
    private final Context context;

    public CommentCacheViewModel(Context context) {
        this.context = context;
    }

    public void saveComment(Comment comment, long parentId, boolean isRemove) {
        Utils.getDbHelper().saveComment(comment, parentId, false, isRemove);
    }

    /**
     * The parent id comes from the comment's own relateToID, so the comment is filed under the
     * record it refers to.
     */
    public void saveRelatedComment(Comment comment) {
        Utils.getDbHelper().saveComment(comment, comment.relateToID, false, false);
    }

    /**
     * Replaces the whole attachmentData column with the JSON of the given list for the comment
     * with that id; an SQLException is only printed.
     */
    public void updateAttachments(long id, ArrayList<AttachmentV3> atts) {
        try {
            UpdateBuilder<Comment, Long> updateBuilder = Utils.getDbHelper().getCommentDao().updateBuilder();
            updateBuilder.where().eq("id", id);
            updateBuilder.updateColumnValue("attachmentData", Utils.toJson(atts));
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeComment(long id, long parentId) {
        Utils.getDbHelper().deleteComment(id, parentId);
    }

    /**
     * relateToID is parsed before the try block, so a value that is not a long throws
     * NumberFormatException to the caller. An id of -1 drops the relation filter. Rows with
     * syncState 3 are always left out, and a non-empty relateToType adds an exact type match.
     * Results are sorted oldest commentTime first, and null is returned on SQLException.
     */
    public List<Comment> queryComments(int pageIndex, Map<String, Object> params) {
        List<Comment> result = null;
        QueryBuilder<Comment, Long> queryBuilder = null;
        Long relateToId = Long.parseLong(Utils.getString(params, "relateToID"));
        String typeStr = Utils.getString(params, "relateToType");

        try {
            queryBuilder = Utils.getDbHelper().getCommentDao().queryBuilder();
            Where<Comment, Long> where = queryBuilder.where();
            if (relateToId != -1) {
                where.eq("relateToID", relateToId).and().ne("syncState", 3);
            } else {
                where.ne("syncState", 3);
            }

            if (Utils.isNotEmpty(typeStr)) {
                where.and().eq("relateToType", typeStr);
            }

            queryBuilder.setWhere(where);
            queryBuilder.orderBy("commentTime", true);
            result = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }
}
