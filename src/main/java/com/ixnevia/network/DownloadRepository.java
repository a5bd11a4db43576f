/*
 * Gives callers one place for saved-download records and video lookups. Each database method
 * fetches the shared database from DatabaseManager on every call and forwards to its DAO, while
 * fetchVideoInfo calls the network service held in api. Every method follows the Kotlin suspend
 * convention: it takes a Continuation and returns either a result or the COROUTINE_SUSPENDED
 * marker.
 */
package com.ixnevia.network;

import data.DatabaseManager;

import com.ixnevia.bean.TIkTokDownloadInfo2;
import com.ixnevia.db.DownloadItemBean;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class DownloadRepository {

    /**
     * Service obtained once, when the repository is constructed.
     */
    private TikSaverService2 api = TikSaverService2.Companion.getApi();

    public final Object insertDownload(DownloadItemBean downloadItemBean, Continuation<? super Unit> $completion) {
        // The DAO takes an array, so the single bean is wrapped in a one-element array.
        Object result = DatabaseManager.Companion.getDatabase().getDownloadDao().insert(new DownloadItemBean[]{downloadItemBean}, $completion);
        // If the DAO suspended, the marker is passed up so the caller suspends as well; otherwise
        // the DAO's own return value is dropped and Unit is returned.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public final Object queryDownloadsByType(String shareUrl, int currentType, Continuation<? super DownloadItemBean[]> $completion) {
        return DatabaseManager.Companion.getDatabase().getDownloadDao().getByShareUrlAndType(shareUrl, currentType, $completion);
    }

    public final Object getAllDownloads(Continuation<? super DownloadItemBean[]> $completion) {
        return DatabaseManager.Companion.getDatabase().getDownloadDao().getAll($completion);
    }

    public final Object deleteAllDownloads(Continuation<? super Unit> $completion) {
        return DatabaseManager.Companion.getDatabase().getDownloadDao().deleteAll($completion);
    }

    public final Object fetchVideoInfo(String shareUrl, String downloadType, Continuation<? super TIkTokDownloadInfo2> $completion) {
        // Only the exact string "1" selects the typed endpoint, which is then always sent "1"; any
        // other value, such as "0", uses the plain lookup. A null downloadType throws
        // NullPointerException.
        return downloadType.equals("1") ? api.getVideoInfoByType(shareUrl, "1", $completion) : api.getVideoInfo(shareUrl, $completion);
    }

    public final Object updateDownload(DownloadItemBean downloadItemBean, Continuation<? super Unit> $completion) {
        Object result = DatabaseManager.Companion.getDatabase().getDownloadDao().update(new DownloadItemBean[]{downloadItemBean}, $completion);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public final Object deleteDownload(DownloadItemBean downloadItemBean, Continuation<? super Unit> $completion) {
        Object result = DatabaseManager.Companion.getDatabase().getDownloadDao().delete(new DownloadItemBean[]{downloadItemBean}, $completion);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
