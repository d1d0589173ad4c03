/*
 * Lists saved pixel-art projects in a three-column grid and lets the user create, export and
 * remove them. Every file in the app's private files directory whose extension matches the
 * configured project extension is deserialized into the shared `projects` model, once in onCreate
 * and again on every onResume, and the adapter is rebuilt around that list. Creating a project
 * serializes a new wrapper to a file, appends it to the list and opens DrawingActivity with its
 * path. Adapter callbacks open rename, export and removal dialogs. Removal is completed in
 * onResult, which indexes the list by the position stored in the dialog's extras, so the list must
 * not change between showing and answering that dialog.
 */
package com.syritia.mypixslabapp

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.FileUtils
import com.syritia.mypixslabapp.Adapters.ProjectsAdapter
import com.syritia.mypixslabapp.Dialogs.CreateProjectDialog
import com.syritia.mypixslabapp.Dialogs.ExportPixelArtDialog
import com.syritia.mypixslabapp.Models.AppSettingsModel
import com.syritia.mypixslabapp.Models.DrawingActivityModel
import com.syritia.mypixslabapp.Models.ProjectsModel
import com.syritia.mypixslabapp.PixelArtCanvas.Core.Content
import com.syritia.mypixslabapp.PixelArtCanvas.Core.ContentObjectSerializable
import de.psdev.licensesdialog.LicensesDialog
import eltos.simpledialogfragment.SimpleDialog
import eltos.simpledialogfragment.form.Input
import eltos.simpledialogfragment.form.SimpleFormDialog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInput
import java.io.ObjectInputStream
import java.io.ObjectOutput
import java.io.ObjectOutputStream

/**
 * Implementing OnDialogResultListener makes the SimpleDialog instances shown with RemoveTag and
 * RenameTag report their button results back to onResult.
 */
class MainActivity : AppCompatActivity(), SimpleDialog.OnDialogResultListener {

    //Initialize late Variables :
    lateinit var ProjectRecyclerView: RecyclerView
    /**
     * Reassigned on every onResume, so initProjectMenu is called after each assignment to attach
     * the project listener to the current instance.
     */
    lateinit var ProjectAdapter: ProjectsAdapter
    /**
     * One list shared with the adapter and onResult; adapter positions are indexes into
     * projects.projects.
     */
    lateinit var projects: ProjectsModel
    /**
     * Starts at -1; CreateEmptyNewProject sets it to the list size after the append (3 once a
     * third project is added).
     */
    var lastProjectYouOpen: Int = -1

    //Dialogs Tag :
    var RemoveTag: String = "REMOVE_DIALOG"
    /**
     * Both tags are passed to dialog.show and compared with dialogTag in onResult to route each
     * answer to the right branch.
     */
    var RenameTag: String = "RENAME_DIALOG"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //Inialize Views :
        val MainOptionBtn: ImageButton = findViewById(R.id.main_option)
        val CreateProjectBtn: ImageButton = findViewById(R.id.CreateProject)
        ProjectRecyclerView = findViewById(R.id.projects)

        ProjectRecyclerView.setHasFixedSize(true)
        // Three columns, so six projects fill two rows.
        val layoutManager = GridLayoutManager(this, 3)

        ProjectRecyclerView.layoutManager = layoutManager

        //East Way For Getting All Projects :
        projects = ProjectsModel()
        for (projectFile in filesDir.listFiles()) {
            try {
                // Only files with the project extension are read, and the string comparison is
                // case-sensitive; all other files in filesDir are ignored.
                if (projectFile.extension.equals(AppSettingsModel.projectExtension)) {
                    val inputStream = FileInputStream(projectFile)

                    val inputbuffer: InputStream = BufferedInputStream(inputStream)
                    try {
                        // ObjectInputStream reads the stream header in its constructor, so an
                        // empty or non-serialized file throws IOException here and is skipped by
                        // the outer catch.
                        val objectinput: ObjectInput = ObjectInputStream(inputbuffer)
                        projects.projects.add(
                            objectinput.readObject() as ContentObjectSerializable
                        )
                        // A project whose stored path is empty gets the path of the file it was
                        // just read from, so removal in onResult can delete that file through
                        // content.path.
                        if ((projects.projects[projects.projects.size - 1]).content.path.isEmpty())
                            (projects.projects[projects.projects.size - 1]).content.path =
                                projectFile.path
                    } finally {
                        // Closing the buffered stream also closes the FileInputStream underneath
                        // it.
                        inputbuffer.close()
                    }


                }
            } catch (e: ClassNotFoundException) {
                // An unreadable file is logged and skipped, and the loop goes on with the next
                // file.
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        ProjectRecyclerView.setHasFixedSize(true)

        // The adapter gets the same model object, so edits to projects.projects followed by a
        // notify call show up in the grid.
        ProjectAdapter = ProjectsAdapter(this, projects)


        initProjectMenu()
        ProjectRecyclerView.setAdapter(ProjectAdapter)

        //Init Create Project Dialog :
        var NewProjectDialog = CreateProjectDialog.newInstance("CreateProject")

        //Initialize Menu Options :
        val MainOptionMenu = PopupMenu(this, MainOptionBtn)
        MainOptionMenu.getMenuInflater().inflate(R.menu.main_menu, MainOptionMenu.getMenu())

        /* Menu item option listener here
        *  */
        MainOptionMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                val itemID = item?.itemId
                // Every click, matched or not, returns true and is treated as handled.
                when {
                    itemID == R.id.new_proj -> {
                        NewProjectDialog.show(
                            supportFragmentManager,
                            "fragment_create_project_dialog"
                        )
                    }
                    itemID == R.id.settings -> {
                        val settingActivityIntent: Intent =
                            Intent(this@MainActivity, SettingsActivity::class.java)
                        startActivity(settingActivityIntent)
                    }
                    itemID == R.id.contact -> {
                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // mail addresses.
                        val emailIntent = Intent(Intent.ACTION_SENDTO)
                        emailIntent.setType("message/rfc822");
                        emailIntent.setData(Uri.parse("mailto:dev@mail.example"));
                        emailIntent.putExtra(
                            Intent.EXTRA_EMAIL, arrayListOf<String>("dev@mail.example")
                        );

                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Add Title");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "Add Your Message here");

                        // If no app can take the chooser intent, ActivityNotFoundException is
                        // caught and a short toast is shown instead.
                        try {
                            startActivity(
                                Intent.createChooser(
                                    emailIntent,
                                    "Send email using..."
                                )
                            );
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(
                                this@MainActivity,
                                "No email clients installed.",
                                Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                    itemID == R.id.licenses -> {
                        LicensesDialog.Builder(this@MainActivity)
                            .setNotices(R.raw.notices)
                            .setTitle("Licenses :")
                            .build()
                            .show()
                    }
                    itemID == R.id.privacy_policy -> {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "https://privacy.example/privacy-policy"
                            )
                        )
                        startActivity(intent)
                    }


                }
                return true
            }

        }
        )


        MainOptionBtn.setOnClickListener { v -> MainOptionMenu.show() }
        // The button and the new_proj menu item show the same dialog instance under the same
        // fragment tag.
        CreateProjectBtn.setOnClickListener { v ->
            NewProjectDialog.show(
                supportFragmentManager,
                "fragment_create_project_dialog"
            )
        }


        //Set Create Dialog Listener :
        NewProjectDialog.setOnCreateDialogListener(object :
            CreateProjectDialog.OnCreateDialogListener {
            // The dialog is dismissed first, then CreateEmptyNewProject writes the file and opens
            // the drawing screen.
            override fun OnCreate(title: String, width: Int, height: Int, colors: IntArray) {
                NewProjectDialog.dismiss()
                CreateEmptyNewProject(title, width, height, colors)
            }
        })


    }


    /**
     * Builds a Content of the given size and title and serializes it, wrapped in
     * ContentObjectSerializable, to "<project name>.<extension>" in filesDir. It then appends the
     * wrapper to the list and starts DrawingActivity with the path in the "project_path" extra.
     * FileOutputStream truncates any existing file with the same name. On IOException the error is
     * logged and nothing is added or opened.
     */
    fun CreateEmptyNewProject(_title: String, _width: Int, _height: Int, colors: IntArray) {
        val content = Content(_width, _height, _title)
        // Palette colors from the dialog are appended in their given order.
        content.Palette.addAll(colors.asList())
        try {
            val output = File(filesDir, content.getProjectName() + "." + AppSettingsModel.projectExtension)
            val oos: ObjectOutput =
                ObjectOutputStream(BufferedOutputStream(FileOutputStream(output)))
            try {
                // ProjectPath is set before writeObject so the saved object records its own file
                // location, built the same way as `output`.
                content.ProjectPath = filesDir.toString() + "/" + content.getProjectName() + "." + AppSettingsModel.projectExtension
                val cob = ContentObjectSerializable(content)
                oos.writeObject(cob)
                val intent = Intent(this, DrawingActivity::class.java)
                projects.projects.add(cob)
                // The new item sits at the last index: a list of 2 grows to 3 and index 2 is
                // announced.
                ProjectAdapter.notifyItemInserted(projects.projects.size - 1)
                lastProjectYouOpen = projects.projects.size

                intent.putExtra("project_path", content.ProjectPath)
                startActivity(intent)
            } finally {
                oos.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        // Clearing and re-reading every file picks up changes made elsewhere, such as in
        // DrawingActivity. Because onResume also runs right after onCreate, the files are read
        // twice on first launch.
        projects.projects.clear()

        for (projectFile in filesDir.listFiles()) {
            try {
                if (projectFile.extension.equals(
                        AppSettingsModel.projectExtension
                    )
                ) {
                    val inputStream = FileInputStream(projectFile)
                    val inputbuffer: InputStream = BufferedInputStream(inputStream)
                    try {
                        val objectinput: ObjectInput = ObjectInputStream(inputbuffer)

                        projects.projects.add(
                            objectinput.readObject() as ContentObjectSerializable
                        )
                        if ((projects.projects[projects.projects.size - 1]).content.path.isEmpty())
                            (projects.projects[projects.projects.size - 1]).content.path =
                                projectFile.path
                    } finally {
                        inputbuffer.close()
                    }


                }
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // A fresh adapter replaces the old one, which is why initProjectMenu runs again right
        // after.
        ProjectAdapter = ProjectsAdapter(this, projects)
        ProjectRecyclerView.setAdapter(ProjectAdapter)
        initProjectMenu()
        ProjectAdapter.notifyDataSetChanged()
    }

    /**
     * Registers the rename, export and remove callbacks on the current ProjectAdapter; it must run
     * again whenever ProjectAdapter is reassigned.
     */
    fun initProjectMenu() {
        ProjectAdapter.setProjectListener(object : ProjectsAdapter.ProjectListener {
            override fun RenameProject(title: String) {
                val dialog: SimpleFormDialog = SimpleFormDialog.build()
                    .title("Project Name :")
                    .msg("Rename Project")
                    .fields(
                        Input.plain("data10")
                            .hint("Project Title")
                            .hint(title)
                    )
                dialog.show(this@MainActivity, RenameTag)

            }

            // Copies the stored content into a new Content through setUpContentData, and copies
            // the stored background flags and solid color into a DrawingActivityModel. The export
            // dialog receives both.
            override fun ExportProject(cob: ContentObjectSerializable) {
                val _content = Content(cob.content.width, cob.content.height, cob.content.title)
                _content.setUpContentData(cob.content)
                val model = DrawingActivityModel()
                model.IsBackgroundTransparent = cob.is_background_transparent
                model.IsBackgroundSolid = cob.is_background_solid
                model.SolidBackground = cob.solid_background
                val ExDlg = ExportPixelArtDialog(_content, model)
                ExDlg.show(supportFragmentManager, "fragment_shapes_settings_dialog")
            }

            override fun RemoveProject(position: Int) {
                val bundle = Bundle()
                // The position travels in the dialog extras because onResult receives only the
                // tag, the button and these extras.
                bundle.putInt("ProjectPosition", position)
                val dialog: SimpleDialog<*> = SimpleDialog.build()
                    .title("Remove Project :")
                    .msg("Are You Sure You Want To Remove Project ?")
                    .pos("Remove")
                    .neg("Cancel")
                    .extra(bundle)
                dialog.show(this@MainActivity, RemoveTag)
            }
        })
    }

    /**
     * Routes dialog answers by tag and returns false in every case. For the remove dialog, a
     * positive answer deletes the project's file at content.path and then drops its entry. The
     * entry is read before removeAt, so the file of the chosen project is the one deleted.
     */
    override fun onResult(dialogTag: String, which: Int, extras: Bundle): Boolean {
        if (dialogTag == RenameTag) {
            Toast.makeText(this, "" + which, Toast.LENGTH_SHORT).show()
        } else if (dialogTag == RemoveTag) {
            // Cancel or any other button leaves both the file and the list untouched.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                FileUtils.delete(
                    projects.projects[extras.getInt("ProjectPosition")].content.path
                )
                // With [A, B, C] and position 1, B's file is deleted and the list becomes [A, C].
                projects.projects.removeAt(extras.getInt("ProjectPosition"))
                ProjectAdapter.notifyDataSetChanged()

            }
        }
        return false
    }


}
