/*
 * A launcher more than a check: it asserts nothing and only fails if startup or drawing throws. It
 * starts a local KDriveStub, points KDriveClient at it and prints the share link to paste into the
 * app. It then draws the started activity's window into a bitmap.
 */
package com.syvefen.retreattimer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.syvefen.retreattimer.stubs.KDriveStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start (mvn test -Dtest=Start): the app in its host, Robolectric, beside the kDrive stand-in
 *  serving -Dshare (the bell sounds by default); writes the first screen to target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class Start {
    @Test fun start() {
        // The share system property picks the served folder; without it, the app's raw resources
        // are served.
        val stub = KDriveStub(File(System.getProperty("share", "src/main/res/raw")))
        KDriveClient.apiBase = stub.base
        println("kDrive stand-in at ${stub.base}; share link: ${stub.shareLink}")
        val v = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        // Idling one second lets the first composition and layout finish, so the view has a size
        // and content to draw.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // createBitmap rejects a zero width or height, so this throws if layout never ran.
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        // Writes to target/ relative to the working directory, at full PNG quality.
        File("target/screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        stub.stop()
    }
}
