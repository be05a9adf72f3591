/*
 * Sends the report editor's current text, paired with the report filename, to the server through
 * the controller when the editor window is closing. The target is the operation's own location, or
 * the controller's location when none is found for the operation. The other window events are
 * ignored.
 */
package no.welraria.hrs.sar.model;

import com.hexidec.ekit.EkitCore;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import no.welraria.hrs.sar.comm.ServerCommand;
import no.welraria.hrs.sar.tools.IDHelper;

/**
 * This class calls send with a ServerCommand object containing filename and new
 * content. The command is sent when the editor window closes
 * 
 */
public class ReportEditListener implements WindowListener
{
  private String relRepFilename;
  /**
   * Stays null after the three-argument constructor, so setEkit must be called before the window
   * closes, because windowClosing reads the editor text.
   */
  private EkitCore ekit;
  private String operation;
  private ControllerInterface controller;

  private ReportEditListener()
  {
  }

  public ReportEditListener(String relRepFilename, String operation, ControllerInterface controller)
  {
    this.relRepFilename = relRepFilename;
    this.operation = operation;
    this.controller = controller;
  }

  public ReportEditListener(String relRepFilename, String operation,ControllerInterface controller, EkitCore ekit)
  {
    this.relRepFilename = relRepFilename;
    this.operation = operation;
    this.ekit = ekit;
    this.controller = controller;
  }

  public void setEkit(EkitCore aEkit)
  {
    this.ekit = aEkit;
  }

  public void windowOpened(WindowEvent e)
  {
  }

  public void windowClosing(WindowEvent e)
  {
    int opLoc = IDHelper.getLocationOfOperation(operation);
    // A result of -1 means no location was found for the operation.
    if(opLoc == -1)
    {
      opLoc = controller.getLocation();
    }
    // The whole document text is sent in a single command when closing starts.
    controller.send(65590, operation, "FACTORY", new ServerCommand(relRepFilename, ekit.getDocumentText()), opLoc);
  }

  public void windowClosed(WindowEvent e)
  {
  }

  public void windowIconified(WindowEvent e)
  {
  }

  public void windowDeiconified(WindowEvent e)
  {
  }

  public void windowActivated(WindowEvent e)
  {
  }

  public void windowDeactivated(WindowEvent e)
  {
  }
}
