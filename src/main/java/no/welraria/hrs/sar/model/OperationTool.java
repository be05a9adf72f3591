package no.welraria.hrs.sar.model;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import no.welraria.hrs.sar.tools.Const;
import no.welraria.hrs.sar.tools.IDHelper;
import no.welraria.tools.Log;
import no.welraria.tools.Props;
import no.welraria.tools.UrlTool;

/**
 * Utility class for operation manipulation.
 * 
 */
public class OperationTool
{

  /**
   * Returns main report dir under the document home, e.g.
   * Aksjonsrapporter/2004/05/20/Delta_Elg_20050124_1430. In case anOperation is
   * null, only the home directory is returned
   */
  public static String getReportDir(Operation anOperation)
  {
    return getReportDir(anOperation, false);
  }

  /**
   * Returns main report dir, either under Const.CLIENT_HOME or the document
   * home, e.g. Aksjonsrapporter/2004/05/20/Delta_Elg_20050124_1430 In case
   * anOperation is null, only the home directory is returned
   */
  public static String getReportDir(Operation anOperation, boolean isLocal)
  {
    String id = (anOperation != null) ? anOperation.getID() : null;
    // A null operation gives a null id. The called method then ignores the start time, so
    // Long.MIN_VALUE is never turned into a date.
    long starttime = (anOperation != null) ? anOperation.getStartTime() : Long.MIN_VALUE;
    return getReportDir(id, starttime, isLocal);
  }

  /**
   * Returns directory name for this operation, either under
   * Const.CLIENT_HOME or the document home, e.g.
   * Aksjonsrapporter/2004/05/20/Delta_Elg_20050124_1430 In case operationId is
   * null, only the home directory is returned. Returns null if the directory
   * could not be created.
   */
  public static String getReportDir(String operationId, long startTime, boolean isLocal)
  {
    // Report base dir
    String lDir = UrlTool.getPathString(isLocal ? Const.CLIENT_HOME : Props.getProperty("sara.www.dir"), Props.getProperty("sara.report.dir"), null);

    // Operation dir
    String rest = "";
    if (operationId != null)
    {
      // An empty id also yields "" here, so only the base report directory is created and
      // returned.
      rest = getRelativeReportDir(operationId, startTime);
    }

    // Open dir
    File lNewDir = new File(lDir + rest);
    // Asking for the name also creates the directory, including any missing parent directories.
    if (!lNewDir.exists())
    {
      boolean lOkay = lNewDir.mkdirs();
      if (!lOkay)
      {
        Log.error("ReportMaker: could no create report directory " + lNewDir.getAbsolutePath());
        // Callers get null rather than a path that does not exist.
        return null;
      }
    }

    return lNewDir.getAbsolutePath();
  }

  /**
   * Returns relative dir for this operation, on the form
   * 2004/05/20/Delta_Elg_20050124_1430/
   */
  public static String getRelativeReportDir(Operation anOperation)
  {
    String id = (anOperation != null) ? anOperation.getID() : null;
    long starttime = (anOperation != null) ? anOperation.getStartTime() : Long.MIN_VALUE;
    return getRelativeReportDir(id, starttime);
  }

  /**
   * Returns relative dir for this operation, on the form
   * 2004/05/20/Delta_Elg_20050124_1430/
   */
  public static String getRelativeReportDir(String operationId, long startTime)
  {
    if (operationId == null || operationId.length() == 0)
    {
      return "";
    }
    // Make calendar object for operation time
    Calendar lCreateCal = Calendar.getInstance();
    lCreateCal.setTime(new Date(startTime));

    String lOperationName = IDHelper.formatOperationID(operationId);
    java.text.DecimalFormat lYearFormatter = new java.text.DecimalFormat("0000");
    java.text.DecimalFormat lMonthFormatter = new java.text.DecimalFormat("00");
    java.text.DecimalFormat lDayFormatter = new java.text.DecimalFormat("00");
    String lOperationYear = lYearFormatter.format(lCreateCal.get(Calendar.YEAR));
    // Calendar.MONTH counts from 0, so May gives 4 and is written "05". The "00" pattern pads
    // month and day to two digits, e.g. day 7 becomes "07".
    String lOperationMonth = lMonthFormatter.format(lCreateCal.get(Calendar.MONTH) + 1);
    String lOperationDay = lDayFormatter.format(lCreateCal.get(Calendar.DAY_OF_MONTH));

    // Always ends with a separator, so a file name can be appended directly.
    return lOperationYear + File.separator + lOperationMonth + File.separator + lOperationDay + File.separator + lOperationName + File.separator;
  }

  /**
   * Returns report URL for argument operation. If operation is null, null is
   * returned
   */
  public static String getReportUrl(Operation anOperation)
  {
    String id = (anOperation != null) ? anOperation.getID() : null;
    // A null id makes getReportUrl return null before the start time is read.
    long starttime = (anOperation != null) ? anOperation.getStartTime() : Long.MIN_VALUE;
    return getReportUrl(id, starttime);
  }

  /**
   * Returns report URL for argument operation ID and start time
   */
  public static String getReportUrl(String operationId, long startTime)
  {
    if (operationId == null || operationId.length() == 0) return null;

    // Make calendar object for operation time
    Calendar lCreateCal = Calendar.getInstance();
    lCreateCal.setTime(new Date(startTime));

    String lOperationName = IDHelper.formatOperationID(operationId);
    java.text.DecimalFormat lYearFormatter = new java.text.DecimalFormat("0000");
    java.text.DecimalFormat lMonthFormatter = new java.text.DecimalFormat("00");
    java.text.DecimalFormat lDayFormatter = new java.text.DecimalFormat("00");
    String lOperationYear = lYearFormatter.format(lCreateCal.get(Calendar.YEAR));
    String lOperationMonth = lMonthFormatter.format(lCreateCal.get(Calendar.MONTH) + 1);
    String lOperationDay = lDayFormatter.format(lCreateCal.get(Calendar.DAY_OF_MONTH));

    // Make URL base
    String lURL = UrlTool.getURLstring(Props.getProperty("sara.www.server"), -1, Props.getProperty("sara.www.home"), Props.getProperty("sara.report.dir"), null);

    // Build URL
    lURL += lOperationYear + "/" + lOperationMonth + "/" + lOperationDay + "/" + lOperationName + "/";
    return lURL;
  }

  /**
   * Returns the part of aUrl following the sara.www.home URL, e.g.
   * /image/sar/world.map, or null if aUrl does not contain it
   */
  public static String getSubWwwHome(String aUrl)
  {
    String lWwwHome = UrlTool.getURLstring(Props.getProperty("sara.www.server"), -1, Props.getProperty("sara.www.home"), null, null);
    String sub = null;
    // Yields null when aUrl does not contain the home URL, and createFileRef passes that null on.
    if (aUrl.indexOf(lWwwHome) != -1)
    {
      sub = aUrl.substring(lWwwHome.length());
    }
    return sub;
  }

  /**
   * Converts a URL to a SARA-accessible File reference
   */
  public static String createFileRef(String aUrl)
  {
    String sub = getSubWwwHome(aUrl);
    String lDir = UrlTool.getPathString(Props.getProperty("sara.www.dir"), null, null);
    if (sub != null) return (lDir + sub);
    return null;
  }

  /**
   * Returns last modified report file matching operation ID and start time under
   * sara.www.dir/sara.report.dir, including its Unummererte subdirectory.
   */
  public static File getLastReportFile(String operationId, long time)
  {
    // getReportDir creates the operation directory if it is missing.
    String reportDir = getReportDir(operationId, time, false);
    if (reportDir == null)
    {
      return null;
    }
    File directory = new File(reportDir);
    File lastReport = null;
    File[] files = directory.listFiles(new FilenameFilter()
    { //find last numbered report
      public boolean accept(File aDir, String aName)
      {
        return aName.startsWith("Aksjons");
      }

    });
    File file;
    // listFiles returns null when the directory does not exist or cannot be read.
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        file = files[i];
        if (lastReport == null)
        {
          lastReport = file;
        }
        else if (file.lastModified() > lastReport.lastModified())
        {
          lastReport = file;
        }
      }
    }
    // Files in Unummererte compete with the numbered ones. The newest by modification time across
    // both directories wins, and on equal times the first one found is kept. Returns null when
    // neither directory holds a name starting with "Aksjons".
    File unumDir = new File(directory, "Unummererte");
    files = unumDir.listFiles(new FilenameFilter()
    { //find last unnumbered report
      public boolean accept(File aDir, String aName)
      {
        return aName.startsWith("Aksjons");
      }

    });
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        file = files[i];
        if (lastReport == null)
        {
          lastReport = file;
        }
        else if (file.lastModified() > lastReport.lastModified())
        {
          lastReport = file;
        }
      }
    }
    return lastReport;
  }
}
