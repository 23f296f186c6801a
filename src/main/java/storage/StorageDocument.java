package storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;

/**
 * A document inside a tree granted by the system's folder picker, reached through
 * DocumentsContract and the ContentResolver.
 */
public class StorageDocument {

    private final Context context;
    private final Uri uri;

    private StorageDocument(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * The folder at the top of the tree. Path segments after the tree's document id, such as a
     * file name, are ignored, so "tree/primary%3AApps/pkg.apk" gives the folder "primary:Apps".
     */
    public static StorageDocument fromTreeUri(Context context, Uri treeUri) {
        return new StorageDocument(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)));
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The child of this folder with the given display name, or null when there is none.
     */
    public StorageDocument findFile(String displayName) {
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        String[] projection = {DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME};
        try (Cursor children = resolver().query(childrenUri, projection, null, null, null)) {
            while (children != null && children.moveToNext()) {
                if (displayName.equals(children.getString(1))) {
                    return new StorageDocument(context, DocumentsContract.buildDocumentUriUsingTree(uri, children.getString(0)));
                }
            }
        }
        return null;
    }

    public boolean exists() {
        try (Cursor document = resolver().query(uri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
            return document != null && document.getCount() > 0;
        }
    }

    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(resolver(), uri);
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    /**
     * Creates a document in this folder, or returns null when the provider refuses.
     */
    public StorageDocument createFile(String mimeType, String displayName) {
        try {
            Uri created = DocumentsContract.createDocument(resolver(), uri, mimeType, displayName);
            return created == null ? null : new StorageDocument(context, created);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }
}
