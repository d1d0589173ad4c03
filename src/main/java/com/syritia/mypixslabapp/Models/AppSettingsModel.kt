/*
 * Holds shared string constants: settings identifier, project and palette folder names, project
 * file extension.
 */
package com.syritia.mypixslabapp.Models

class AppSettingsModel {
    companion object{
        val SETTINGS_ID = "PixsLabSettings"
        val ProjectsFolder = "MyProjects"
        val PalettesFolder = "MyPalettes"
        val projectExtension = "pixlab"
    }

}
