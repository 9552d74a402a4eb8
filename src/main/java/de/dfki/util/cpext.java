package de.dfki.util;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**Reads settings.xml file used by SME2 (by SAX), looks for directories
 * found in settings.xml; tries to find plugin xml files and jars in these
 * directories.
 *
 * Writes out classpath to a batch file, which can be run.
 *
 * See help for options.
 */
public class cpext
{
  private cpext() { }
  private static final PrintStream OUT = System.out;
  private static final String STARTER_START = "java ";
  private static final String STARTER_CPSTART = " -cp ";
  private static final String STARTER_END = " de.dfki.sme2.SME2";
  private static final String DEFAULT_SETTINGSFILE = "./settings/settings.xml";
  private static final String DEFAULT_OUTPUTFILE = "./sme2.bat";


  /**entry point*/
  public static void main(String[] args)
  {
    Parameters params = new Parameters();
    params.parse(args);
    if(!params.validate())
    {
      OUT.println(Parameters.help());
      return;
    }
    //
    // load setting file
    int slash = params.settings_file().lastIndexOf("/");
    // Directories in the settings file are resolved against its folder, e.g.
    // "./settings/settings.xml" gives "./settings/".
    String dir_prefix = slash < 0 ? "./" :
                        params.settings_file().substring(0, slash) + "/";
    Vector<String> acc = new Vector<String>();
    Vector<String> rej = new Vector<String>();
    SettingsReader.instance().load(params.settings_file(),
                                   acc, rej);
    if(0 == acc.size())
        OUT.println("No accepted plugin directory in " + params.settings_file());

    HashSet<String> dirset = new HashSet<String>();
    Vector<String> tmp = new Vector<String>();
    //
    // prefix relative filenames
    for(String dir: acc)
    {
      try
      {
        // Each accepted directory adds itself and every subdirectory below it; failures are
        // skipped so one bad entry does not stop the rest.
        _dirs(tmp, new File(dir_prefix + dir));
      }
      catch(Exception e) { }
    }
    dirset.addAll(tmp);
    tmp.clear();
    //
    // prefix relative filenames
    for(String dir: rej)
    {
      try
      {
        _dirs(tmp, new File(dir_prefix + dir));
      }
      catch(Exception e) { }
    }
    // Rejected trees are removed after all accepted ones are collected, so a rejection always wins
    // over an acceptance.
    dirset.removeAll(tmp);
    Vector<String> jars = new Vector<String>();
    for(String dir: dirset)
      _files(jars, dir, _filter("jar"));
    Vector<String> xmls = new Vector<String>();
    for(String dir: dirset)
      _files(xmls, dir, _filter("xml"));
    //
    // strip prefix from dirs and jars
    if(!params.fullname())
    {
      String full_output = null;
      try
      {
        full_output = standard_filename(params.output_file());
        // Paths under the output file's folder become relative to it, e.g. output
        // "C:/work/sme2.bat" turns "C:/work/plugins/a" into "./plugins/a"; a sibling such as
        // "C:/workshop" is not under it.
        String prefix = full_output.substring(0, full_output.lastIndexOf("/"));
        HashSet<String> tmpdirset =  new HashSet<String>();
        for(String dir: dirset)
        {
          if((dir + "/").startsWith(prefix + "/"))
            tmpdirset.add("." + dir.substring(prefix.length()));
          else
            tmpdirset.add(dir);
        }
        dirset = tmpdirset;
        for(int i = 0; i < jars.size(); i++)
        {
          String jar = jars.get(i);
          // Jars and directories outside the prefix keep their full path.
          if(jar.startsWith(prefix + "/"))
            jars.set(i, "." + jar.substring(prefix.length()));
        }
      }
      // path is unknown; stripping prefix is not possible
      catch(Exception e) { OUT.println("Could not strip prefix from jars - " + e.toString()); }
    }
    //
    // write "starter"
    try
    {
      FileWriter f = new FileWriter(params.output_file());
      f.write(STARTER_START);
      // The result reads "java <javaparams> -cp <classpath><dirs;><jars;> de.dfki.sme2.SME2".
      if(0 < params.javaparams().length())
        f.write(params.javaparams());
      f.write(STARTER_CPSTART);
      if(0 < params.classpath().length())
        f.write(params.classpath());
      if(!params.only_jar())
      {
        for(String dir : dirset)
          f.write(dir + ";");
      }
      for(String jar : jars)
        f.write(jar + ";");
      f.write(STARTER_END);
      f.flush();
      f.close();
    }
    catch(IOException e) { OUT.println("Error writing to " +  params.output_file() + ": " + e.toString()); }
    OUT.println("\nFound these plugins:");
    for(String s : xmls)
      OUT.println(s + "\n");
  }
  /**find all dirs (recursively) under the passed directory.
   * @param dirs matching directories will be added to this list
   * @param f file containing subdirectories
   */
  private static void _dirs(List<String> dirs, File f)
  {
    try
    {
      if(f.isDirectory()) dirs.add(standard_filename(f.getCanonicalPath()));
      // For a plain file listFiles() returns null; the resulting exception is printed and ends
      // this branch of the walk.
      for(File file : f.listFiles())
      if(file.isDirectory()) _dirs(dirs, file);
    }
    catch(Exception e) { OUT.println("File processing error: " + e.toString()); }
    return;
  }
  /**find all files specified by the fname matching the filter.
   * @param files matching filenames will be added to this list
   * @param fname file name of the file or directory to be walked
   * @param filter only files matching the condition are added
   */
  private static void _files(Vector<String> files, String fname,
                             FilenameFilter filter)
  {
    try
    {
      File file = new File(fname);
      for(File f : file.listFiles(filter))
        files.add(standard_filename(f));
    }
    catch(Exception e)
    { e.printStackTrace();
      OUT.println("File processing error: " + e.toString()); }
    return;
  }

  private static FilenameFilter _filter(final String s)
  {
    return new FilenameFilter()
    {
      private final String END = s;
      public boolean accept(File dir, String name)
      {
        // Case-insensitive suffix test, e.g. "lib.JAR" passes for "jar"; names shorter than the
        // suffix fail.
        if(name.length() < END.length())
          return false;
        return name.substring(name.length() - END.length()).equalsIgnoreCase(END);
      }
    };
  }

  public static String standard_filename(String file)
  {
    // If canonicalisation fails, the given path is kept, with backslashes turned into forward
    // slashes.
    try{ file = new File(file).getCanonicalPath(); }
    catch(IOException e) {}
    return file.replace('\\', '/');
  }
  public static String standard_filename(File f)
  {
    // Unlike the String overload, a failed canonicalisation yields an empty string.
    String file = "";
    try{ file = f.getCanonicalPath(); }
    catch(IOException e) {}
    return file.replace('\\', '/');
  }

  private static class Parameters
  {
    private static enum CmdArgs
    {
      SETTINGS("--settings", " [settings filename]", ""),
      OUTPUT("--output", "   [output filename]  ", ""),
      CLASSPATH("--classpath", "[default classpath]", ""),
      JAVAPARAMS("--javaparams", "[java parameters]", ""),
      FULLNAME("--fullname", "", ""),
      JAR("--onlyjar", "", "    (classpath will contain only jar files)");

      private final String _name;
      private final String _desc;
      private final String _expl;
      CmdArgs(String name, String desc, String expl)
      { _name = name; _desc = desc; _expl = expl; }
      public String argname() { return _name; }
      public String description(){ return _desc; }
      public String explanation(){ return _expl; }
    }
    private String _settings_file = DEFAULT_SETTINGSFILE;
    private String _output_file = DEFAULT_OUTPUTFILE;
    private String _classpath = "";
    private boolean _only_jar = false;
    private boolean _fullname = false;
    private String _javaparams = "";

    public void parse(String[] args)
    {
      // An option that takes a value consumes the next argument; an option with no value left gets
      // "", which validate() rejects for the settings and output options. Unknown arguments are
      // ignored.
      for(int i = 0; i < args.length; i++)
      {
        if(CmdArgs.SETTINGS.argname().equals(args[i]))
        {
          i++;
          _settings_file =
            i < args.length ? args[i].replace('\\', '/') : "";
        }
        else
        if(CmdArgs.OUTPUT.argname().equals(args[i]))
        {
          i++;
          _output_file =
            i < args.length ? args[i].replace('\\', '/') : "";
        }
        else
        if(CmdArgs.CLASSPATH.argname().equals(args[i]))
        {
          i++;
           _classpath =
               i < args.length ? args[i].replace('\\', '/') : "";
          // A trailing ";" lets directories and jars be appended straight after, e.g. "a.jar"
          // becomes "a.jar;".
          if(!_classpath.endsWith(";"))
              _classpath += ";";
        }
        else
        if(CmdArgs.JAVAPARAMS.argname().equals(args[i]))
        {
          i++;
          _javaparams =
            i < args.length ? args[i] : "";
        }
        else
        if(CmdArgs.JAR.argname().equals(args[i]))
        { _only_jar = true; }
        else
        if(CmdArgs.FULLNAME.argname().equals(args[i]))
        { _fullname = true; }
      }
    }
    public boolean validate()
    {
      return
        0 != _output_file.length() &&
        0 != _settings_file.length();
    }
    public String settings_file(){ return _settings_file; }
    public String output_file(){ return _output_file; }
    public String classpath(){ return _classpath; }
    public String javaparams(){ return _javaparams; }
    public boolean only_jar(){ return _only_jar; }
    public boolean fullname(){ return _fullname; }
    public static String help()
    {
      String tmp ="\nOptions:\n";
      for(CmdArgs arg : CmdArgs.values())
        tmp += arg.argname() + " " + arg.description() +
            "\t" + arg.explanation() + "\n";
      return tmp;
    }
  }
}
