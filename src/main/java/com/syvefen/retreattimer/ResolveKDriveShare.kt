/*
 * Resolves a share link to a config plus its audio files; any thrown error becomes a failed
 * Result.
 */
package com.syvefen.retreattimer

/** 共有リンクを解析し、設定と音声ファイルの一覧を返す。 */
internal fun resolveKDriveShare(url: String): Result<Pair<KDriveConfig, List<RemoteFile>>> = runCatching {
    val (drive, token) = KDriveClient.parseShareUrl(url.trim())
        ?: throw IllegalArgumentException("Not a kDrive share link")
    val config = KDriveClient.init(drive, token)
    // Keeps only non-directories whose lowercased extension after the last dot is in AUDIO_EXTS;
    // for example, "Talk.MP3" gives "mp3".
    val audio = KDriveClient.listFiles(config).filter {
        !it.isDir && it.name.substringAfterLast('.', "").lowercase() in AUDIO_EXTS
    }
    config to audio
}
