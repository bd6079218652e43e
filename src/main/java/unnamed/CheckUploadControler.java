/*
 * Drives the upload panel, where two tables list the models the user may upload to and the files a
 * model already holds on the server, and two text fields hold the chosen local path and the name
 * it will be sent under. The command_ handlers read the current selections through
 * getSelectedGeoShopModel and getSelectedGeoShopFile, call Session to list, delete or upload
 * files, and then clear or refill the fields. Each handler brackets its work with
 * MenuUtil.startWait and stopWait and passes caught exceptions to MenuUtil.error. The four widget
 * fields are looked up by name once, at class initialisation, so those components must already be
 * findable through MenuUtil.find when this class is first used.
 */
package unnamed;

import java.io.File;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class CheckUploadControler {
  /**
   * Chunk size in bytes handed to Session.uploadFile, which sends the file in requests of at most
   * this many bytes.
   */
  private static int buffer_size = 200000;
  private static JTable  geoshop_models;
  private static JTable  geoshop_files;
  private static JTextField local_file;
  private static JTextField upload_file;

  static {
    // Assigned only here, so each field keeps the component found at class load for the rest of
    // the run.
    geoshop_models = (JTable) MenuUtil.find("geoshop_models");
    geoshop_files  = (JTable) MenuUtil.find("geoshop_files");
    local_file     = (JTextField) MenuUtil.find("local_file");
    upload_file    = (JTextField) MenuUtil.find("upload_file");
  }

  /**
   * Rows of the model table are plain strings, unlike the file table, whose rows are Vectors.
   * Returns null when no row is selected.
   */
  public static String getSelectedGeoShopModel() {
    int index = geoshop_models.getSelectedRow();
    if (index < 0) return null;
    return (String) SwingUtil.getTableData(geoshop_models).elementAt(index);
  }

  /**
   * Gives the first column of the selected file row only when a model is selected as well, and
   * null otherwise.
   */
  public static String getSelectedGeoShopFile() {
    if (getSelectedGeoShopModel() == null) return null;
    int index = geoshop_files.getSelectedRow();
    if (index < 0) return null;
    Vector row = (Vector) SwingUtil.getTableData(geoshop_files).elementAt(index);
    return (String) row.elementAt(0);
  }

  /**
   * Replaces the extension of the given name with the model's "_format" preference through
   * FileUtil.replaceExtension. The name is returned unchanged when no model is selected or the
   * model has no format.
   */
  public static String getUploadFilename(String filename)
  {
    String selectedmodel =  getSelectedGeoShopModel();
    if(selectedmodel == null) return filename;
    String format = Session.getFormat(selectedmodel);
    if (format != null) {
      return FileUtil.replaceExtension(filename, format);
    }
    return filename;
  }

  /**
   * Returns the given name as is, whether or not a model is selected.
   */
  public static String getGeoShopFilename(String filename)
  {
    String selectedmodel =  getSelectedGeoShopModel();
    if(selectedmodel == null) return filename;
    return filename;
  }

  /**
   * Session.getModels yields an empty list when the privileges cannot be read, so the model table
   * is then simply empty.
   */
  public static void init()
  {
    SwingUtil.setTableData(geoshop_models, Session.getModels());
    SwingUtil.setTableData(geoshop_files, new Vector(0));
    local_file.setText(null);
    upload_file.setText(null);
  }

  public static void command_select_geoshop_model(java.util.EventObject e)
  {
    try{
      MenuUtil.startWait("getting files from server "+Session.getServer());
      String model = getSelectedGeoShopModel();
      if (model == null) {
	MenuUtil.stopWait("no model selected");
	return;
      }
      // Both fields are cleared, so a path and an upload name picked under the previous model do
      // not carry over to this one.
      SwingUtil.setTableData(geoshop_files, Session.getFiles(model));
      local_file.setText(null);
      upload_file.setText(null);
      MenuUtil.stopWait("files refreshed for "+model);
    }catch (Exception ex){
      // Emptying the table on failure keeps it from still showing the previous model's files.
      SwingUtil.setTableData(geoshop_files, new Vector(0));
      MenuUtil.stopWait("unable to load files from GeoShop");
      MenuUtil.error(ex);
    }
  }

  /**
   * Unlike selecting a model, a refresh leaves the local and upload fields as they are.
   */
  public static void command_refresh_geoshop_files(java.util.EventObject e)
  {
    try{
      MenuUtil.startWait("refreshing GeoShop files");
      String model = getSelectedGeoShopModel();
      if (model == null) {
	MenuUtil.stopWait("no model selected");
	return;
      }
      // The second startWait replaces the wait message with one that names the model.
      MenuUtil.startWait("refreshing GeoShop files from model "+model);
      SwingUtil.setTableData(geoshop_files, Session.getFiles(model));
      MenuUtil.stopWait("GeoShop files from model "+model+" refreshed");
    }catch (Exception ex){
      MenuUtil.stopWait("unable to refresh GeoShop files");
      MenuUtil.error(ex);
    }
  }

  public static void command_delete_geoshop_file(java.util.EventObject e)
  {
    try{
      MenuUtil.startWait("deleting file from GeoShop");
      String model = getSelectedGeoShopModel();
      if (model == null) {
	MenuUtil.stopWait("no model selected");
	return;
      }
      String filename = getSelectedGeoShopFile();
      if (filename == null) {
	MenuUtil.stopWait("no file selected");
	return;
      }
      // Only an explicit Yes deletes. No, or closing the dialog, cancels.
      if (JOptionPane.showConfirmDialog(MenuUtil.find("root_frame"),"delete "+filename+" from GeoShop model "+model+ " ?","Delete",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)!=JOptionPane.YES_OPTION) {
        MenuUtil.stopWait("delete aborted by user");
        return;
      }
      MenuUtil.startWait("deleting file "+filename+" from GeoShop model "+model);
      Session.deleteFile(model,filename);
      // Reloads the file list and clears both fields. That handler catches its own errors, so a
      // failed reload still ends with the delete success message below.
      command_select_geoshop_model(e);
      upload_file.setText(null);
      MenuUtil.stopWait("file "+filename+" deleted from GeoShop model "+model);
    }catch (Exception ex){
      MenuUtil.stopWait("unable to delete file from GeoShop");
      MenuUtil.error(ex);
    }
  }

  public static void command_select_geoshop_file(java.util.EventObject e)
  {
    try{
      MenuUtil.startWait("selecting geoshop file");
      String model = getSelectedGeoShopModel();
      if (model == null) {
	MenuUtil.stopWait("no data model selected");
	return;
      }
      MenuUtil.startWait("selecting geoshop file for model "+model);
      String filename = getSelectedGeoShopFile();
      if (filename == null) {
	MenuUtil.stopWait("no geoshop file selected");
	return;
      }
      // The upload field takes the server file's name only when a local file is already set, so
      // picking a server file names the target to overwrite. Its extension is still replaced by
      // the model's format.
      String local_filename = local_file.getText().trim();
      if(!local_filename.equals("")) {
	upload_file.setText(getUploadFilename(filename));
      }
      MenuUtil.stopWait("geoshop file "+filename+" selected");
    }catch (Exception ex){
      MenuUtil.error(ex);
    }
  }

  public static void command_select_local_file(java.util.EventObject e)
  {
    try{
      MenuUtil.startWait("selecting local file");
      String selectedmodel =  getSelectedGeoShopModel();
      if(selectedmodel == null ) {
	MenuUtil.stopWait("no data model selected");
	return;
      }
      MenuUtil.startWait("selecting local file for model "+selectedmodel);
      // Opens in the "upload.<model>_data_dir" preference, falling back to "upload.data_dir". A
      // null directory is passed on when the preference lookup fails.
      JFileChooser browse = new JFileChooser(Session.getDataDir(selectedmodel));
      Vector extensions = Session.getExtensions(selectedmodel);
      // All default filters are removed, so only the model's extensions are offered. These default
      // to zip, itf and xtf.
      FileFilter[] allff = browse.getChoosableFileFilters();
      for(int i = 0;i<allff.length;i++)
	{
	  browse.removeChoosableFileFilter(allff[i]);
	}
      ExtensionFileFilter ff = new ExtensionFileFilter();
      ff.setExtensions(extensions);
      browse.setFileFilter(ff);
      browse.showOpenDialog(null);
      File file = browse.getSelectedFile();
      if(file != null) {
	local_file.setText(file.getPath());
	// With a "_pattern" preference, the first regex match anywhere in the name becomes the upload
	// name, and the full name is kept when nothing matches. For example, pattern "[0-9]+\.itf" on
	// "plan_1234.itf" gives "1234.itf". An invalid pattern throws after the local path is already
	// set, and the catch below reports it.
	String  pattern = Session.getPattern(selectedmodel);
	String upload_filename = file.getName();
	if(pattern != null) {
	  Pattern p = Pattern.compile(pattern);
	  Matcher m = p.matcher(upload_filename);
	  if(m.find()) {
	    upload_filename = m.group();
	  }
	}
	upload_file.setText(getUploadFilename(upload_filename));
	MenuUtil.stopWait("local file "+file.getPath()+" selected");
      }else{
	local_file.setText(null);
	upload_file.setText(null);
	MenuUtil.stopWait("no local file selected");
      }
    }catch (Exception ex){
      MenuUtil.stopWait("unable to select local file");
      MenuUtil.error(ex);
    }
  }

  public static void command_check_local_file(java.util.EventObject e)
  {
    try{
      MenuUtil.startWait("checking file");
      String selectedmodel =  getSelectedGeoShopModel();
      if(selectedmodel == null ) {
	MenuUtil.stopWait("no data model selected");
	return;
      }
      String local_filename = local_file.getText().trim();
      if(local_filename.equals("")) {
	MenuUtil.stopWait("no local file selected");
	return;
      }
      String upload_filename = upload_file.getText().trim();
      if(upload_filename.equals("")) {
	MenuUtil.stopWait("no upload filename selected");
	return;
      }
      // Sends under a prefixed name, for example "plan.xtf" as "check_plan.xtf". There is no
      // existence check or confirmation here, and a missing local file makes uploadFile return
      // false.
      upload_filename = "check_" + upload_filename;
      MenuUtil.startWait("sending local file "+local_filename+" to GeoShop for checking");
      if (!Session.uploadFile(local_filename,upload_filename,buffer_size)) {
	MenuUtil.stopWait("unable to send file to GeoShop");
	return;
      }
      local_file.setText(null);
      upload_file.setText(null);
      MenuUtil.stopWait("local file was sent to GeoShop as "+upload_filename+" for checking, you will receive an email with the checker .log file");
    }catch (Exception ex){
      MenuUtil.stopWait("unable to send file to GeoShop");
      MenuUtil.error(ex);
    }
  }

  public static void command_upload_local_file(java.util.EventObject e)
  {
    try{
      MenuUtil.startWait("uploading file to GeoShop");
      String selectedmodel =  getSelectedGeoShopModel();
      if(selectedmodel == null ) {
	MenuUtil.stopWait("no data model selected");
	return;
      }
      String local_filename = local_file.getText().trim();
      if(local_filename.equals("")) {
	MenuUtil.stopWait("no local file selected");
	return;
      }
      String upload_filename = upload_file.getText().trim();
      if(upload_filename.equals("")) {
	MenuUtil.stopWait("no upload filename selected");
	return;
      }
      // Checked before any prompt, so the user is not asked to confirm an upload that cannot run.
      if(!FileUtil.fileExists(local_filename)) {
	MenuUtil.stopWait("local file "+local_filename+" not found");
	return;
      }
      // The list comes fresh from the server, not from the table. An error reading it ends the
      // upload in the catch below.
      Vector files = Session.getFiles(selectedmodel);
      String geoshop_filename = getGeoShopFilename(upload_filename);
      boolean found = false;
      // Compares each server row's first column without regard to case, so "Plan.XTF" counts as
      // existing when the server lists "plan.xtf". The result only changes the wording of the
      // dialog, since both branches need Yes.
      for(int i=0;i<files.size();i++) {
	String file = (String) ((Vector) files.elementAt(i)).elementAt(0);
	if (file.toLowerCase().equals(geoshop_filename.toLowerCase())) {
	  found = true;
	  break;
	}
      }
      if(found) {
        if (JOptionPane.showConfirmDialog(MenuUtil.find("root_frame"),"overwrite "+geoshop_filename+" in GeoShop model "+selectedmodel+ " ?","Upload",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)!=JOptionPane.YES_OPTION) {
          MenuUtil.stopWait("upload aborted by user");
          return;
          }
      }else{
        if (JOptionPane.showConfirmDialog(MenuUtil.find("root_frame"),"create "+geoshop_filename+" in GeoShop model "+selectedmodel+ " ?","Upload",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)!=JOptionPane.YES_OPTION) {
          MenuUtil.stopWait("upload aborted by user");
          return;
        }
      }
      MenuUtil.startWait("uploading local file "+local_filename+" to GeoShop");
      // Sent under upload_filename, which getGeoShopFilename returns unchanged as
      // geoshop_filename.
      if (!Session.uploadFile(local_filename,upload_filename,buffer_size)) {
	MenuUtil.stopWait("unable to upload file to GeoShop");
	return;
      }
      // Fields are cleared only after a successful upload, so after a failure the same selection
      // can be retried.
      local_file.setText(null);
      upload_file.setText(null);
      MenuUtil.stopWait("local file "+local_filename+" uploaded to GeoShop as "+upload_filename);
    }catch (Exception ex){
      MenuUtil.stopWait("unable to upload file to GeoShop");
      MenuUtil.error(ex);
    }
  }

}
