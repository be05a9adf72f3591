/*
 * Swing form for editing the drawing style of PresentationSetter objects: presentation method,
 * draw and fill colours with transparency, font, line width and dash, point diameter and a scale
 * range. setPresentationState loads one setter into the fields, addSetter then adds further
 * setters that receive the same values, and updateSetter writes the fields back, storing the
 * method key only in the loaded setter. The selected presentation label decides which rows show,
 * through setEnabledComponents, which hides and disables the rows that method does not use. Caret
 * and checkbox listeners and the colour buttons set an updated flag, so loading a new setter first
 * offers to save pending edits.
 */
package no.welraria.giscore.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import no.welraria.giscore.PresentationSetter;
import no.welraria.tools.Log;
import no.welraria.view.IntSpinner;

public class PresSetEditPanel extends JPanel {
	/**
	 * Set true by caret and checkbox listeners and by a confirmed colour choice; spinner changes
	 * do not set it. setPresentationState reads it to decide whether to offer saving, and clears
	 * it after loading.
	 */
	private boolean updated = false;
	//Alle komponentene som blir oppdatert
	PresentationSetter setter = null;
	/**
	 * Further setters that receive the same field values but keep their own presentation method.
	 * clearValues empties this list on every load, so setters must be added after
	 * setPresentationState.
	 */
	List<PresentationSetter> setters = new ArrayList<PresentationSetter>();
	public void addSetter(PresentationSetter aSet) {
		setters.add(aSet);
	}
	
	/**
	 * Combo labels. mapPres turns a label into the method key stored in a setter, and presMapper
	 * turns a key back into its label.
	 */
	public static final String NONE = "Ingen";
    public static final String DEFAULT ="Default";
    
    //Presentasjons alternativer
    public static final String DRAWSHAPE = "Figur";
    public static final String DRAWSHAPEWITHSTRING = "Figur med tekst";
    public static final String DRAWFILLEDSHAPE = "Fylt figur";
    public static final String DRAWFILLEDSHAPEWITHSTRING = "Fylt figur med tekst";
    public static final String DRAWSTRING = "Tekst";
    public static final String DRAWIMAGE = "Bilde";
    public static final String DRAWIMAGEWITHSTRING = "Bilde med tekst";
    public static final String DRAWPOINT = "Punkt";
    public static final String DRAWPOINTWITHSTRING = "Punkt med tekst";
    public static final String TRANSP = "Gjennomsiktighet";
    
    /** Static variable to indicate a standard look for dashed lines */
    private static final float[] STD_DASH = { 6f, 12f };
    /**
     * Dash phase passed to setDash, with STD_DASH, whenever the dash box is checked.
     */
    private static final Float DASH_PHASE = new Float(2.0);

	/**
	 * Keyed by constant name, for example "DRAWFILLEDSHAPE" maps to "Fylt figur"; mapPres holds
	 * the same eleven pairs reversed. TRANSP is in neither map nor the combo.
	 */
	private Map presMapper = new HashMap();
	private Map mapPres = new HashMap();
	
	/**
	 * Starts empty so the first selection of any label passes the early-return test in
	 * setEnabledComponents.
	 */
	private String lastSelect = "";
	
	Dimension smallD = new Dimension(60, 21);
	Dimension maxD = new Dimension(300, 21);
	Dimension labelDim = new Dimension( 100,21);
	BoxLayout boxLayout21;
	/**
	 * Range 0 to 255, step 1; it is loaded from the fill colour's alpha and becomes the alpha
	 * channel of the fill colour in updateSetter.
	 */
	JSpinner transp = new JSpinner(new SpinnerNumberModel(0,0,255,1));
	IntSpinner pointDiam = new IntSpinner(1,100,1);
	JPanel stylePanel = new JPanel();
	JPanel validPanel = new JPanel();
	JPanel fillPanel = new JPanel();
	JPanel drawPanel = new JPanel();
	JPanel fontPanel = new JPanel();
	JPanel pointPanel = new JPanel();
	JLabel pointLabel = new JLabel("Punkt størrelse");
	JLabel jLabel2 = new JLabel();
	JLabel strLabel = new JLabel("pkt");
	JLabel pointStrLabel = new JLabel("pkt");
	JLabel jLabel3 = new JLabel();
	JLabel minScaleLabel = new JLabel("fra");
	JLabel jLabel4 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JLabel jLabel6 = new JLabel();
	JLabel jLabel7 = new JLabel();
	JLabel jLabel8 = new JLabel();
	JLabel jLabel1 = new JLabel();
	//Brukes bare for behandlingen
	JComboBox typeCombo = new JComboBox();
	IntSpinner fontSizeSpinner = new IntSpinner(1,36,1);
	IntSpinner widthSpinner = new IntSpinner(1,36,1);
	JTextField drawField = new JTextField();
	JTextField fillField = new JTextField();
	JFormattedTextField minScaleField = new JFormattedTextField();
	JFormattedTextField maxScaleField = new JFormattedTextField();
	JButton fillButton = new JButton();
	JButton drawButton = new JButton();
	FlowLayout flowLayout1 = new FlowLayout();
	JCheckBox selectBox = new JCheckBox();
	JCheckBox boldCheck = new JCheckBox();
	JCheckBox italicCheck = new JCheckBox();
	Dimension dim21_21 = new Dimension(21,21);
	Border border1;
	JLabel jLabel9 = new JLabel();
	JCheckBox dashCheck = new JCheckBox();
	JLabel jLabel10 = new JLabel();

	/**
	 * Any exception from layout or listener setup is only logged, so construction never fails but
	 * the panel may be left incomplete.
	 */
	public PresSetEditPanel() {
		try {
			jbInit();
			addListeners();
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}
	/**
	 * Lays out six horizontal rows stacked vertically: font, line style, draw colour, fill colour
	 * with transparency, point size and scale range. Labels get a fixed 100 by 21 size and each
	 * row ends in glue, so the rows line up on the left. It ends with setComboData, which fills
	 * the type combo.
	 */
	private void jbInit() throws Exception {
		// Reacts only to SELECTED events, since a change of selection also fires a DESELECTED
		// event for the old item.
		typeCombo.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          setEnabledComponents();
        }
      }
    });
    transp.setName("Gjennomsiktighet");
    transp.setToolTipText("0 er ingen gjennomsiktighet, 255 er full gjennomsiktighet");
    boxLayout21 = new BoxLayout(this, BoxLayout.Y_AXIS);
    border1 = BorderFactory.createEmptyBorder(0, 2, 0, 2);
    this.setLayout(boxLayout21);
    BoxLayout box1 = new BoxLayout(this.fillPanel, BoxLayout.X_AXIS);
    this.fillPanel.setLayout(box1);
    BoxLayout box2 = new BoxLayout(this.fontPanel, BoxLayout.X_AXIS);
    this.fontPanel.setLayout(box2);
    BoxLayout box3 = new BoxLayout(this.drawPanel, BoxLayout.X_AXIS);
    this.drawPanel.setLayout(box3);
    BoxLayout box4 = new BoxLayout(this.stylePanel, BoxLayout.X_AXIS);
    this.stylePanel.setLayout(box4);
    BoxLayout box6 = new BoxLayout(this.validPanel, BoxLayout.X_AXIS);
    this.validPanel.setLayout(box6);
    BoxLayout box8 = new BoxLayout(this.pointPanel, BoxLayout.X_AXIS);
    this.pointPanel.setLayout(box8);
    jLabel1.setPreferredSize(labelDim);
    jLabel1.setMinimumSize(labelDim);
    jLabel1.setMaximumSize(labelDim);
    jLabel2.setPreferredSize(labelDim);
    jLabel2.setMinimumSize(labelDim);
    jLabel2.setMaximumSize(labelDim);
    jLabel3.setPreferredSize(labelDim);
    jLabel3.setMinimumSize(labelDim);
    jLabel3.setMaximumSize(labelDim);
    jLabel4.setPreferredSize(labelDim);
    jLabel4.setMinimumSize(labelDim);
    jLabel4.setMaximumSize(labelDim);
    jLabel5.setPreferredSize(labelDim);
    jLabel5.setMinimumSize(labelDim);
    jLabel5.setMaximumSize(labelDim);
    jLabel6.setPreferredSize(labelDim);
    jLabel6.setMinimumSize(labelDim);
    jLabel6.setMaximumSize(labelDim);
    jLabel1.setText("Presentasjonstype");
    jLabel2.setText("Font");
    fontSizeSpinner.setMinimumSize(smallD);
    fontSizeSpinner.setMaximumSize(maxD);
    fontSizeSpinner.setPreferredSize(smallD);
    transp.setMinimumSize(smallD);
    transp.setMaximumSize(maxD);
    transp.setPreferredSize(smallD);
    transp.setToolTipText("Gjennomsiktighet");
    jLabel3.setText("Farge");
    drawButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        drawButton_actionPerformed(e);
      }
    });
    drawButton.setText("...");
    drawButton.setPreferredSize(this.dim21_21);
    drawButton.setMinimumSize(this.dim21_21);
    drawButton.setMaximumSize(this.dim21_21);
    drawField.setMinimumSize(smallD);
    drawField.setMaximumSize(maxD);
    drawField.setPreferredSize(smallD);
    fillField.setMinimumSize(smallD);
    fillField.setMaximumSize(maxD);
    fillField.setPreferredSize(smallD);
    widthSpinner.setMinimumSize(smallD);
    widthSpinner.setMaximumSize(labelDim);
    widthSpinner.setPreferredSize(smallD);
    pointDiam.setMinimumSize(smallD);
    pointDiam.setMaximumSize(labelDim);
    pointDiam.setPreferredSize(smallD);
    fillButton.setMaximumSize(dim21_21);
    fillButton.setMinimumSize(dim21_21);
    fillButton.setPreferredSize(dim21_21);
    fillButton.setText("...");
    fillButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fillButton_actionPerformed(e);
      }
    });
    jLabel4.setText("Fyll farge");
    minScaleField.setMinimumSize(smallD);
    minScaleField.setMaximumSize(maxD);
    minScaleField.setPreferredSize(smallD);
    jLabel6.setText("Skala");
    maxScaleField.setPreferredSize(smallD);
    maxScaleField.setMinimumSize(smallD);
    maxScaleField.setMaximumSize(maxD);
    jLabel7.setBorder(border1);
    minScaleLabel.setBorder(border1);
    jLabel7.setText("til");
    fillField.setMinimumSize(smallD);
    fillField.setMaximumSize(maxD);
    fillField.setPreferredSize(smallD);
    typeCombo.setMinimumSize(smallD);
    typeCombo.setMaximumSize(maxD);
    typeCombo.setPreferredSize(labelDim);
    jLabel8.setPreferredSize(labelDim);
    jLabel8.setMinimumSize(labelDim);
    jLabel8.setMaximumSize(labelDim);
    jLabel8.setText("Linje type");
    selectBox.setText("selektert");
    boldCheck.setText("bold");
    italicCheck.setText("italic");
    pointLabel.setPreferredSize(labelDim);
    pointLabel.setMinimumSize(labelDim);
    pointLabel.setMaximumSize(labelDim);
    jLabel9.setText("bredde:");
    jLabel9.setBorder(border1);
    jLabel9.setToolTipText("");
    dashCheck.setBorder(border1);
    dashCheck.setText("stiplet");
    strLabel.setBorder(border1);
    pointStrLabel.setBorder(border1);
    jLabel10.setToolTipText("");
    jLabel10.setBorder(border1);
    jLabel10.setText("str:");
    this.stylePanel.add(jLabel8);
    this.stylePanel.add(jLabel9, null);
    this.stylePanel.add(widthSpinner);
    this.stylePanel.add(dashCheck, null);
    this.stylePanel.add(Box.createGlue());
    this.fontPanel.add(jLabel2);
    this.fontPanel.add(jLabel10, null);
    this.fontPanel.add(fontSizeSpinner);
    this.fontPanel.add(strLabel);
    this.fontPanel.add(this.boldCheck);
    this.fontPanel.add(this.italicCheck);
    this.fontPanel.add(Box.createGlue());
    this.drawPanel.add(jLabel3);
    this.drawPanel.add(drawField);
    this.drawPanel.add(drawButton);
    this.drawPanel.add(Box.createGlue());
    this.fillPanel.add(jLabel4);
    this.fillPanel.add(fillField);
    this.fillPanel.add(fillButton);
    this.fillPanel.add(transp);
    this.fillPanel.add(Box.createGlue());
    this.pointPanel.add(pointLabel);
    this.pointPanel.add(pointDiam);
    this.pointPanel.add(pointStrLabel);

    this.pointPanel.add(Box.createGlue());
    this.validPanel.add(jLabel6);
    this.validPanel.add(minScaleLabel);
    this.validPanel.add(minScaleField);
    this.validPanel.add(jLabel7);
    this.validPanel.add(maxScaleField);
    this.validPanel.add(Box.createGlue());
    this.add(this.fontPanel);
    this.add(this.stylePanel);
    this.add(this.drawPanel);
    this.add(this.fillPanel);
    this.add(this.pointPanel);
    this.add(this.validPanel);
		this.add(Box.createGlue());
		setComboData();
	}
	/**
	 * Opens the colour chooser on the current draw colour; cancelling returns null and leaves both
	 * the field and the updated flag unchanged.
	 */
	void drawButton_actionPerformed(ActionEvent e) {
	  Color lCol =  JColorChooser.showDialog(this,"Velg tegnefarge",this.drawField.getBackground());
	  if (lCol != null) {
	    this.drawField.setBackground(lCol);
	    setUpdated(true);
	  }
	}
	/**
	 * Same as the draw button, but for the fill colour; transparency comes from the separate
	 * spinner, not from the chooser.
	 */
	void fillButton_actionPerformed(ActionEvent e) {
	  Color lCol =  JColorChooser.showDialog(this,"Velg fyllfarge",this.fillField.getBackground());
	  if (lCol != null) {
	    this.fillField.setBackground( lCol);
	    setUpdated(true);
	  }
	}
	/**
	 * Shows the panel alone in a 600 by 500 frame; closing the window exits the JVM.
	 */
	public static void main( String[] args) {
		JFrame fr = new JFrame();
		fr.setSize(600,500);
		PresSetEditPanel gv = new PresSetEditPanel();
		fr.getContentPane().add( gv,"Center");
    fr.addWindowListener( new WindowAdapter() {
      @Override
			public void windowClosing(WindowEvent e) {System.exit(0);}
    });
		fr.setVisible(true);
	}
	/**
	 * A second path to setEnabledComponents besides the item listener; the lastSelect check there
	 * makes the repeated call for one selection return early.
	 */
	private void setComboData() {
  	typeCombo.addActionListener(new ActionListener() {
  		public void actionPerformed(ActionEvent e) {
  			setEnabledComponents();
  		}
  	});
		// The order here is the order shown in the combo, and NONE, added first, becomes the
		// selected item of the fresh model.
		DefaultComboBoxModel lMod = new DefaultComboBoxModel();
		lMod.addElement(NONE);
		lMod.addElement(DEFAULT);
		lMod.addElement(DRAWSHAPE);
		lMod.addElement(DRAWSHAPEWITHSTRING);
		lMod.addElement(DRAWFILLEDSHAPE);
		lMod.addElement(DRAWFILLEDSHAPEWITHSTRING);
		lMod.addElement(DRAWSTRING);
		lMod.addElement(DRAWIMAGE);
		lMod.addElement(DRAWIMAGEWITHSTRING);
		lMod.addElement(DRAWPOINT);
		lMod.addElement(DRAWPOINTWITHSTRING);
		
		typeCombo.setModel(lMod);
		// It starts disabled; setPresentationState still sets its selection, and updateSetter
		// reads it.
		typeCombo.setEnabled(false);
		presMapper.put("NONE",NONE);
  	presMapper.put("DEFAULT",DEFAULT);
    presMapper.put("DRAWSHAPE",DRAWSHAPE);
    presMapper.put("DRAWSHAPEWITHSTRING",DRAWSHAPEWITHSTRING);
    presMapper.put("DRAWFILLEDSHAPE",DRAWFILLEDSHAPE);
    presMapper.put("DRAWFILLEDSHAPEWITHSTRING",DRAWFILLEDSHAPEWITHSTRING);
    presMapper.put("DRAWSTRING",DRAWSTRING);
    presMapper.put("DRAWIMAGE",DRAWIMAGE);
    presMapper.put("DRAWIMAGEWITHSTRING",DRAWIMAGEWITHSTRING);
    presMapper.put("DRAWPOINT",DRAWPOINT);
    presMapper.put("DRAWPOINTWITHSTRING",DRAWPOINTWITHSTRING);
    
		mapPres.put(NONE,"NONE");
  	mapPres.put(DEFAULT,"DEFAULT");
    mapPres.put(DRAWSHAPE,"DRAWSHAPE");
    mapPres.put(DRAWSHAPEWITHSTRING,"DRAWSHAPEWITHSTRING");
    mapPres.put(DRAWFILLEDSHAPE,"DRAWFILLEDSHAPE");
    mapPres.put(DRAWFILLEDSHAPEWITHSTRING,"DRAWFILLEDSHAPEWITHSTRING");    
    mapPres.put(DRAWSTRING,"DRAWSTRING");
    mapPres.put(DRAWIMAGE,"DRAWIMAGE");
    mapPres.put(DRAWIMAGEWITHSTRING,"DRAWIMAGEWITHSTRING");
    mapPres.put(DRAWPOINT,"DRAWPOINT");
    mapPres.put(DRAWPOINTWITHSTRING,"DRAWPOINTWITHSTRING");
	}
	/**
	 * Maps the selected label to its key and shows rows by substring: STRING or DEFAULT shows
	 * font, SHAPE shows line style, FILLED shows fill, POINT shows point size, while the draw
	 * colour row always shows and the scale row is never touched. For example "Fylt figur med
	 * tekst" gives DRAWFILLEDSHAPEWITHSTRING, which shows font, style and fill rows and hides the
	 * point row.
	 */
	private void setEnabledComponents() {
	  // Compared by reference: the combo items are the label constants themselves, so reselecting
	  // the same label returns here before any row changes.
	  if ( this.lastSelect == this.typeCombo.getSelectedItem()) {
	    return;
	  }
	  this.lastSelect = (String)this.typeCombo.getSelectedItem();
	  setEnableSubComp( drawPanel,true);
	  String ls = (String)mapPres.get( lastSelect);
	  // A setter without a method draws nothing, so it shows the rows of NONE.
	  if ( ls == null) {
	    ls = "NONE";
	  }
	  boolean enable = false;
		if ( ls.indexOf("STRING") != -1 || ls.indexOf( "DEFAULT") != -1) {
			enable = true;
		}
		setEnableSubComp( fontPanel, enable);
	  enable = ls.indexOf( "IMAGE") != -1;
    enable = false;
		if ( ls.indexOf("SHAPE") != -1) {
			enable = true;
		}
		setEnableSubComp( stylePanel,enable);
    enable = false;
		if ( ls.indexOf("FILLED") != -1) {
			enable = true;
		}
		setEnableSubComp( fillPanel,enable);
    enable = false;
		if ( ls.indexOf("POINT") != -1) {
			enable = true;
		}
		setEnableSubComp( pointPanel,enable);
	}
  /**
   * Acts on the direct children only, enabling and showing them together; updateSetter later reads
   * isEnabled and isVisible of these children to decide which values to write.
   */
  private void setEnableSubComp(JComponent aComp, boolean enable) {
    Component[] comps = aComp.getComponents();
    for (int i = 0; i < comps.length; i++)
    {
      comps[i].setEnabled(enable);
      comps[i].setVisible(enable);
    }
  }
  
  /**
   * On OK the pending edits are written into the old setter and its extra setters; any other
   * answer discards them, since clearValues follows either way. A null state just clears the
   * fields and forgets the old setter.
   */
  public void setPresentationState(PresentationSetter aState) {
    if ( this.setter != null && this.updated) {
    	int ans = JOptionPane.showConfirmDialog(this,"Det er hentet inne en presentasjon, vil du oppdatere eventuelle endringer?");
    	if (ans == JOptionPane.OK_OPTION) {
    		updateSetter();
    	}
    }
    clearValues();
    if ( aState != null) {
      this.setter = aState;
      Color fillC = aState.getFillColor();
      if (fillC != null) {
      	fillField.setBackground( fillC);
      	transp.setValue(new Integer(fillC.getAlpha()));
      }
      // Without a draw colour the fill colour is shown in the draw row; if both are null, null is
      // passed to setBackground.
      Color drawC = aState.getDrawColor() != null ? aState.getDrawColor() : aState.getFillColor();
      drawField.setBackground( drawC);
      fontSizeSpinner.setValue( aState.getFontSize());
      boldCheck.setSelected( aState.isFontBold());
      italicCheck.setSelected( aState.isFontItalic());
      if ( aState.getMaxScale() != null) {
        this.maxScaleField.setValue( aState.getMaxScale());
      }
      if ( aState.getMinScale() != null) {
        this.minScaleField.setValue( aState.getMinScale());
      }
      if ( aState.getLineWidth() != null) {
        this.widthSpinner.setValue((aState.getLineWidth()).intValue());
      }
      
      // Selecting the label fires the combo listeners, which call setEnabledComponents; a method
      // key missing from presMapper selects null, which setEnabledComponents treats as NONE.
      typeCombo.setSelectedItem( this.presMapper.get( aState.getPresentationMethod()));
      // Only a positive dash phase counts as dashed; the dash pattern itself is not loaded, and
      // clearValues has already unchecked the box.
      if ((aState.getDashPhase() != null) && (aState.getDashPhase().floatValue() > 0)) {
        this.dashCheck.setSelected( true);
      }
      this.selectBox.setSelected( aState.isSelect());
      // Falls back to the font size when no point diameter is stored.
      Integer diam = aState.getPointDiameter() != null ? aState.getPointDiameter() : aState.getFontSize();
      pointDiam.setValue(diam);
      setEnabledComponents();
      // Reset last, because the checkbox changes made while loading fire the change listener and
      // set the flag.
      updated = false;
    }
  }
  /**
   * A state must have been loaded first, since setter is used here without a null check. The
   * method key goes only to the loaded setter; the extra setters get the field values but keep
   * their own method.
   */
  protected void updateSetter() {
  	setter.setPresentationMethod((String)this.mapPres.get(this.typeCombo.getSelectedItem()));
  	
  	updateSetter (setter);
  	for (int i=0; i<this.setters.size(); i++ ) {
  		PresentationSetter set = setters.get(i);
  		updateSetter(set);
  	}
  }
  /**
   * Writes only rows that are in use: fill and draw colours need their field enabled, font and
   * line values need their spinner visible, while scales, point diameter and the select flag are
   * written whatever the type.
   */
  protected void updateSetter(PresentationSetter aSetter) {
  	if ( aSetter != null) {
      // A fill still at the Color.white instance set by clearValues counts as unchosen. The colour
      // keeps the field's RGB and takes alpha from the transparency spinner, so background (200,
      // 0, 0) with transparency 128 gives Color(200, 0, 0, 128).
      if ( this.fillField.isEnabled() && (this.fillField.getBackground() != Color.white)) {
      	Color fill = new Color(this.fillField.getBackground().getRed(), this.fillField.getBackground().getGreen(),
      			this.fillField.getBackground().getBlue(), ((Integer)transp.getValue()).intValue());
      	
      	aSetter.setFillColor(fill);
      }
      // Likewise the Color.black instance set by clearValues means no draw colour is written.
      if ( this.drawField.isEnabled() && (this.drawField.getBackground() != Color.black)) {
        aSetter.setDrawColor( this.drawField.getBackground());
      }
      // An intValue of Integer.MIN_VALUE is skipped as no font size, but bold and italic are still
      // written.
      if ( (this.fontSizeSpinner.isVisible())) {
        if (this.fontSizeSpinner.intValue() != Integer.MIN_VALUE) {
          aSetter.setFontSize((Integer) this.fontSizeSpinner.getValue());
        }
        aSetter.setFontBold( boldCheck.isSelected());
        aSetter.setFontItalic( this.italicCheck.isSelected());
      }

      // Null scales, as left by clearValues when the loaded setter had none, leave the setter's
      // range unchanged.
      if ( maxScaleField.getValue() != null) {
        aSetter.setMaxScale((Double) maxScaleField.getValue());
      }
      if ( minScaleField.getValue() != null) {
        aSetter.setMinScale( (Double)minScaleField.getValue());
      }
      if ( widthSpinner.isVisible()) {
        if (widthSpinner.intValue() != Integer.MIN_VALUE) {
          // Line width is stored as a Float, so a spinner value of 3 becomes 3.0f.
          aSetter.setLineWidth( new Float( ((Integer) widthSpinner.getValue()).floatValue()));
        }
        // Unchecking the box writes nothing, so a setter that already has a dash keeps it.
        if ( this.dashCheck.isSelected()) {
          aSetter.setDash( STD_DASH, DASH_PHASE);
        }
      }


      // The point diameter is written even when the point row is hidden, because only its value is
      // checked.
      if ( this.pointDiam.getValue() != null) {
        aSetter.setPointDiameter( ( Integer)this.pointDiam.getValue());
      }
      
      aSetter.setSelect( this.selectBox.isSelected());
    }

  }

  /**
   * Resets to the values updateSetter treats as unset: black draw, white fill, null scales,
   * unchecked boxes, and drops both the loaded setter and the extra setters. Transparency is not
   * reset, so a state with no fill colour shows the previous one.
   */
  private void clearValues() {
    setter = null;
    this.setters.clear();
    this.fontSizeSpinner.setValue( 0);
    widthSpinner.setValue( 0);
    drawField.setBackground( Color.black);
    fillField.setBackground(Color.white);
    minScaleField.setValue(null);
    maxScaleField.setValue(null);
    this.dashCheck.setSelected( false);
    this.italicCheck.setSelected( false);
    this.boldCheck.setSelected( false);
  }
  
  /**
   * Only text fields and checkboxes mark the panel updated; spinner and combo changes do not.
   */
  private void addListeners() {
		CaretListener cl = new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				setUpdated(true);
			}
		};
		drawField.addCaretListener(cl);
    this.fontSizeSpinner.setValue(0);
    widthSpinner.setValue(0);
    drawField.addCaretListener( cl);
    fillField.addCaretListener( cl);
    minScaleField.addCaretListener( cl);
    maxScaleField.addCaretListener( cl);
    
    ChangeListener chl = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setUpdated( true);
			}
    };
    dashCheck.addChangeListener( chl);
   	italicCheck.addChangeListener( chl);
   	boldCheck.addChangeListener( chl);
  }
	private void setUpdated(boolean uppd) {
		this.updated = uppd;
	}
}
