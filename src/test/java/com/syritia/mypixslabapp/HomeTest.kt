/*
 * Robolectric tests that drive the home screen the way a user would: creating projects through the
 * dialog, listing them with previews, opening them, removing them and using the main options menu.
 * Each test starts from AppFlows.home(), acts through real views and clicks, and then checks both
 * the rows of the projects RecyclerView and the files under filesDir. The helpers rows,
 * findWebView and answerRemove are shared by several tests. AppHost.closeAll runs after every
 * test.
 */
package com.syritia.mypixslabapp

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.syritia.mypixslabapp.Adapters.ProjectsAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * The Robolectric application, whose shadow is used in the menu test to switch activity
     * checking on and off.
     */
    val app = RuntimeEnvironment.getApplication()

    @After
    fun closeApp() = AppHost.closeAll()

    @Test
    fun createSavesTheProjectOpensItAndListsItWithItsPreview() {
        val main = AppFlows.home()
        AppFlows.create(main, "cat", "16", "16", palette = 1)

        // A project is saved under filesDir as its name plus ".pixlab", so the title "cat" gives
        // cat.pixlab.
        val file = File(main.filesDir, "cat.pixlab")
        assertTrue(file.exists())
        val drawing = AppHost.follow(main) as DrawingActivity
        // The drawing screen gets the full file path in the "project_path" extra, not the bare
        // name.
        assertEquals(file.path, drawing.intent.getStringExtra("project_path"))
        assertEquals(16, drawing.CanvasContent.CanvasWidth)
        // Palette choice 1 is expected to give six greys, from black to white in steps of 0x33 per
        // channel; map turns the Long literals into the Int colours the palette holds.
        assertEquals(listOf(0xFF000000, 0xFF333333, 0xFF666666, 0xFF999999, 0xFFCCCCCC, 0xFFFFFFFF).map { it.toInt() },
            drawing.CanvasContent.Palette)

        val home = AppHost.back() as MainActivity
        val row = rows(home).single()
        assertEquals("cat", row.project_title.text.toString())
        // The preview is drawn once onto an off-screen 50x50 canvas before its bitmap is checked;
        // the expected width 16 is the project's width, not the canvas's 50.
        row.project_preview.draw(Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)))
        assertEquals(16, row.project_preview.PreviewBitmap.width)
    }

    @Test
    fun homeListsEverySavedProject() {
        val main = AppFlows.home()
        AppFlows.create(main, "cat", "16", "16")
        // Each create is followed into the drawing screen and back, so the project is saved and
        // main is in front again before the next create.
        AppHost.follow(main); AppHost.back()
        AppFlows.create(main, "dog", "8", "8")
        AppHost.follow(main); AppHost.back()
        // Compared as sets, so the order of the rows does not matter.
        assertEquals(setOf("cat", "dog"), rows(main).map { it.project_title.text.toString() }.toSet())
    }

    @Test
    fun emptyNameOrSizeIsRefusedInTheDialog() {
        val main = AppFlows.home()
        val dialog = AppFlows.create(main, "", "16", "16")
        // An empty title is refused by setting an error on its field.
        assertNotNull(dialog.requireView().findViewById<EditText>(R.id.ProjectTitle).error)
        val view = dialog.requireView()
        view.findViewById<EditText>(R.id.ProjectTitle).setText("cat")
        // Second case: the title is now valid, but an empty height must be refused too.
        view.findViewById<EditText>(R.id.ProjectHeight).setText("")
        view.findViewById<Button>(R.id.create).performClick(); AppHost.idle()
        assertNotNull(view.findViewById<EditText>(R.id.ProjectHeight).error)
        assertTrue(dialog.isVisible)
        // A refused create must write no file and start no activity.
        assertEquals(0, main.filesDir.list()!!.size)
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun tappingAProjectOpensIt() {
        val main = AppFlows.home()
        AppFlows.create(main, "cat", "16", "16"); AppHost.follow(main); AppHost.back()
        AppFlows.create(main, "dog", "8", "8"); AppHost.follow(main); AppHost.back()

        val dog = rows(main).first { it.project_title.text.toString() == "dog" }
        dog.itemView.performClick()
        val drawing = AppHost.follow(main) as DrawingActivity
        assertEquals(File(main.filesDir, "dog.pixlab").path, drawing.intent.getStringExtra("project_path"))
        assertEquals("dog", drawing.CanvasContent.getProjectName())
        assertEquals(8, drawing.CanvasContent.CanvasWidth)

        // A listed project whose file can no longer be read does not open; home comes back.
        AppHost.back()
        // The row for cat stays listed; only its file is replaced with text that is not a project.
        File(main.filesDir, "cat.pixlab").writeText("not a project")
        rows(main).first { it.project_title.text.toString() == "cat" }.itemView.performClick()
        // The activity started for the broken file must finish at once, leaving main last, and the
        // cat row must drop out of the list.
        assertTrue(AppHost.follow(main).isFinishing)
        assertTrue(AppHost.controllers.last().get() === main)
        assertEquals(listOf("dog"), rows(main).map { it.project_title.text.toString() })
    }

    @Test
    fun removeAsksFirstThenDeletesTheFileAndTheRow() {
        val main = AppFlows.home()
        AppFlows.create(main, "cat", "16", "16"); AppHost.follow(main); AppHost.back()
        val file = File(main.filesDir, "cat.pixlab")

        // Cancel first: the file and its row must both survive.
        answerRemove(main, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(file.exists())
        assertEquals(1, rows(main).size)

        answerRemove(main, DialogInterface.BUTTON_POSITIVE)
        assertFalse(file.exists())
        assertEquals(0, main.findViewById<RecyclerView>(R.id.projects).adapter!!.itemCount)
    }

    @Test
    fun mainMenuOpensSettingsMailLicensesAndPrivacyPolicy() {
        val main = AppFlows.home()
        val menu = AppHost.popupMenuOf(main.findViewById<ImageButton>(R.id.main_option))

        AppHost.pick(menu, R.id.settings)
        // Each nextStartedActivity call takes the next intent in turn, so every pick is checked
        // right after it is made.
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        AppHost.pick(menu, R.id.contact)
        val chooser = shadowOf(main).nextStartedActivity
        // The mail intent arrives wrapped in a chooser, so it is read back from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:dev@mail.example"), mail.data)

        // With activity checking on, Robolectric will not start an intent that no installed app
        // handles, so this pick takes the no-mail-client path and shows a toast; checking is
        // switched off again for the later picks.
        shadowOf(app).checkActivities(true)
        AppHost.pick(menu, R.id.contact)
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast())
        shadowOf(app).checkActivities(false)

        AppHost.pick(menu, R.id.licenses)
        val licenses = ShadowDialog.getLatestDialog()
        assertTrue(licenses.isShowing)
        val notices = shadowOf(findWebView(licenses.window!!.decorView)!!)
        // The licenses dialog holds a WebView whose loaded HTML must mention ACRA.
        assertTrue(notices.lastLoadDataWithBaseURL.data.contains("ACRA"))
        licenses.dismiss()

        AppHost.pick(menu, R.id.privacy_policy)
        val browse = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        assertEquals(Uri.parse("https://privacy.example/privacy-policy"), browse.data)
    }

    /**
     * Calls AppHost.idle before reading holders, then returns one holder for each adapter
     * position; a position with no laid-out holder gives null and fails the cast.
     */
    fun rows(main: MainActivity): List<ProjectsAdapter.ViewHolder> {
        val list = main.findViewById<RecyclerView>(R.id.projects)
        AppHost.idle()
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as ProjectsAdapter.ViewHolder }
    }

    /**
     * Depth-first search that returns the first WebView found in view or its descendants, or null.
     */
    fun findWebView(view: View): WebView? {
        if (view is WebView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findWebView(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Picks remove from the first row's popup menu, then presses the given button of the confirm
     * dialog found by the tag "REMOVE_DIALOG".
     */
    fun answerRemove(main: MainActivity, button: Int) {
        AppHost.pick(rows(main)[0].popupMenu, R.id.remove)
        val dialog = main.supportFragmentManager.findFragmentByTag("REMOVE_DIALOG") as DialogFragment
        (dialog.dialog as androidx.appcompat.app.AlertDialog).getButton(button).performClick()
        AppHost.idle()
    }
}
