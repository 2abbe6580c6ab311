/*
 * Builds a Swing settings form for a BeltevoTreeSketcher and writes the user's choices back into
 * the sketcher's fields. createUI lays out the trunk, crown, rendering, point and reset sections
 * from the sketcher's current values, then calls synchronizeOptions to set which widgets are
 * enabled. The color pickers and crown color radio buttons update the sketcher at once in
 * actionPerformed, which then calls the superclass handler and sketcher.store(). The check boxes,
 * rendering radios and text fields are copied only when isCorrect validates both text fields.
 * Reset restores the sketcher's configuration and rebuilds the whole form from it.
 */
package beltevo.sketch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColoredButton;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;

/**
 * Settings panel for an BeltevoTreeSketcher. The two text fields reach the sketcher only through
 * isCorrect(). Colors and crown options are written back as soon as their widgets fire.
 */
public class BeltevoTreeSketcherPanel extends InstantPanel {

    /**
     * The sketcher being edited, the same object given to the InstantPanel constructor; createUI
     * reads it and the handlers write to it.
     */
    private BeltevoTreeSketcher sketcher;

    // Trunks
    private JCheckBox trunkEnabled;
    /**
     * Kept as a field so synchronizeOptions can grey it out together with the text field it
     * labels.
     */
    private JLabel trunkMagnifyFactorLabel;
    private JTextField trunkMagnifyFactor;
    private ColoredButton trunkColor;

    // Crowns
    private JCheckBox crownEnabled;
    private JRadioButton useTreeColor;
    private JRadioButton useDefaultColor;
    private ColoredButton crownDefaultColor;
    private JRadioButton useNameColor;
    /**
     * Holds the crown color legend; synchronizeOptions empties and refills it, so it stays empty
     * unless crowns are enabled and color by name is chosen.
     */
    private ColumnPanel nameColorCaption;
    /**
     * Makes the three crown color options mutually exclusive.
     */
    private ButtonGroup group1;

    // Rendering
    private JRadioButton renderOutline;
    private JRadioButton renderFilled;
    /**
     * Makes outline and filled rendering mutually exclusive.
     */
    private ButtonGroup group2;

    private ColoredButton pointColor;
    private JTextField pointSize;

    private JButton reset;

    public BeltevoTreeSketcherPanel(BeltevoTreeSketcher sketcher) {
        super(sketcher);
        this.sketcher = sketcher;
        // Must run after the field is assigned, because createUI reads the sketcher's values to
        // fill every widget.
        createUI();
    }

    /**
     * Checks both text fields before writing anything, so a rejected value leaves the sketcher
     * untouched; it shows a message and returns false at the first bad field. Text is trimmed so
     * surrounding spaces do not cause a rejection.
     */
    public boolean isCorrect() {

        if (!Check.isDouble(trunkMagnifyFactor.getText().trim())) {
            MessageDialog.print(this, Translator.swap("BeltevoTreeSketcher.trunkMagnifyFactorShouldBeADouble"));
            return false;
        }

        if (!Check.isInt(pointSize.getText().trim())) {
            MessageDialog.print(this, Translator.swap("BeltevoTreeSketcher.pointSizeShouldBeAnInt"));
            return false;
        }

        // Reached only when both fields parse; the trunk color and crown color option are not
        // copied here because actionPerformed already stores them when their widgets fire.
        sketcher.trunkEnabled = trunkEnabled.isSelected();
        sketcher.trunkMagnifyFactor = Check.doubleValue(trunkMagnifyFactor.getText().trim());

        sketcher.crownEnabled = crownEnabled.isSelected();

        sketcher.renderOutline = renderOutline.isSelected();
        sketcher.renderFilled = renderFilled.isSelected();

        // Rewrites the point color from the button, which holds the same color actionPerformed
        // stored after the last pick.
        sketcher.pointColor = new SmartColor(pointColor.getColor());
        sketcher.pointSize = Check.intValue(pointSize.getText().trim());

        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs first for every event source, so toggling a check box or radio button updates
        // enabled states and the legend before the source-specific branch.
        synchronizeOptions();

        if (e.getSource().equals(trunkColor)) {

            Color newColor = JColorChooser.showDialog(this, Translator.swap("BeltevoTreeSketcher.chooseAColor"),
                    trunkColor.getColor());
            // showDialog returns null when the dialog is cancelled; the button and the sketcher
            // then keep their previous color.
            if (newColor != null) {
                trunkColor.colorize(newColor);
                sketcher.trunkColor = new SmartColor(newColor);
            }

        } else if (e.getSource().equals(useTreeColor)) {

            // Crown color option 0: tree color
            sketcher.crownColorOption = BeltevoTreeSketcher.TREE_COLOR;

        } else if (e.getSource().equals(useDefaultColor)) {

            // Crown color option 1: default color
            sketcher.crownColorOption = BeltevoTreeSketcher.DEFAULT_COLOR;
            // Also copies the button's current color, so choosing this option makes the sketcher
            // use the swatch the user sees, even if it was never picked.
            sketcher.crownDefaultColor = crownDefaultColor.getColor();

        } else if (e.getSource().equals(crownDefaultColor)) {

            Color newColor = JColorChooser.showDialog(this, Translator.swap("BeltevoTreeSketcher.chooseAColor"),
                    crownDefaultColor.getColor());
            if (newColor != null) {
                crownDefaultColor.colorize(newColor);
                // Reads the color back from the button after colorize, so the sketcher gets
                // whatever value the button now holds.
                sketcher.crownDefaultColor = crownDefaultColor.getColor();
            }

        } else if (e.getSource().equals(useNameColor)) {

            // Crown color option 2: color by name
            sketcher.crownColorOption = BeltevoTreeSketcher.NAME_COLOR;

        } else if (e.getSource().equals(pointColor)) {

            Color newColor = JColorChooser.showDialog(this, Translator.swap("BeltevoTreeSketcher.chooseAColor"),
                    pointColor.getColor());
            if (newColor != null) {
                pointColor.colorize(newColor);
                sketcher.pointColor = new SmartColor(newColor);
            }

        } else if (e.getSource().equals(reset)) {
            // Restores the sketcher's configuration first, so the rebuilt widgets read the
            // restored values.
            sketcher.resetConfiguration();
            // Reloading panels
            removeAll();
            // Rebuilds every widget from scratch; the old field references are replaced, and the
            // old components are dropped by removeAll.
            createUI();
            super.actionPerformed(e);
            // Returns before sketcher.store(), so this branch does not store the reset
            // configuration itself.
            return;
        }

        // Every other source ends here, including the check boxes, the rendering radios and Enter
        // in either text field, even though their values reach the sketcher only through
        // isCorrect.
        super.actionPerformed(e);
        sketcher.store();
    }

    /**
     * Enables or disables widgets according to the selected options.
     */
    private void synchronizeOptions() {

        // The trunk color button, label and magnify field all follow the trunk check box.
        trunkColor.setEnabled(trunkEnabled.isSelected());
        trunkMagnifyFactorLabel.setEnabled(trunkEnabled.isSelected());
        trunkMagnifyFactor.setEnabled(trunkEnabled.isSelected());

        useTreeColor.setEnabled(crownEnabled.isSelected());
        useDefaultColor.setEnabled(crownEnabled.isSelected());
        // The crown default color button needs both crowns enabled and the default color option
        // selected.
        crownDefaultColor.setEnabled(crownEnabled.isSelected() && useDefaultColor.isSelected());
        useNameColor.setEnabled(crownEnabled.isSelected());

        // Cleared and rebuilt on each call, so the legend follows changes to crownColorMap and
        // disappears when another option is chosen.
        nameColorCaption.removeAll();
        if (useNameColor.isSelected() && crownEnabled.isSelected()) {
            nameColorCaption.add(getColorCaption());
            nameColorCaption.addGlue();
        }

        // Needed because components may have been added to or removed from the caption panel.
        this.revalidate();
        this.repaint();
    }

    /**
     * Returns a caption(a legend) containing all colors stored for each value.
     */
    private JComponent getColorCaption() {
        // One row per entry of crownColorMap, showing a color swatch and its name, in the map's
        // key iteration order; an empty map gives an empty column.
        ColumnPanel caption = new ColumnPanel();
        for (String name : sketcher.crownColorMap.keySet()) {
            Color c = sketcher.crownColorMap.get(name);

            LinePanel l1 = new LinePanel(10, 4);
            l1.add(new ColoredButton(c));
            l1.add(new JLabel(name));
            l1.addGlue();
            caption.add(l1);
        }
        return caption;
    }

    /**
     * Creates the user interface.
     */
    private void createUI() {

        ColumnPanel part1 = new ColumnPanel(0, 0);
        part1.setMargin(5);

        // Takes the first item only to show its type in the title; getItems() must not be empty,
        // or iterator().next() throws NoSuchElementException.
        Item item0 = (Item) sketcher.getItems().iterator().next();
        part1.add(LinePanel.getTitle1(Translator.swap("Shared.rendererConfiguration") + ": " + sketcher.getName()
                + " > " + item0.getType()));
        part1.newLine();

        ColumnPanel p3 = new ColumnPanel(0, 1);

        p3.add(LinePanel.getTitle2(Translator.swap("BeltevoTreeSketcher.trunks")));

        // Trunk enabled
        LinePanel l20 = new LinePanel();
        trunkEnabled = new JCheckBox(Translator.swap("BeltevoTreeSketcher.trunkEnabled"));
        trunkEnabled.setSelected(sketcher.trunkEnabled);
        trunkEnabled.addActionListener(this);
        l20.add(trunkEnabled);

        // Trunk color
        trunkColor = new ColoredButton();
        trunkColor.colorize(sketcher.trunkColor);
        trunkColor.setToolTipText("RGB : " + sketcher.trunkColor.getRed() + ", " + sketcher.trunkColor.getGreen()
                + ", " + sketcher.trunkColor.getBlue());
        trunkColor.addActionListener(this);
        l20.add(trunkColor);
        l20.addGlue();
        p3.add(l20);

        // Magnify factor
        LinePanel l9 = new LinePanel();
        trunkMagnifyFactorLabel = new JWidthLabel(Translator.swap("BeltevoTreeSketcher.trunkMagnifyFactor") + " : ",
                120);
        l9.add(trunkMagnifyFactorLabel);
        trunkMagnifyFactor = new JTextField();
        // Concatenation turns the double into text; for example, 1.0 is shown as "1.0".
        trunkMagnifyFactor.setText("" + sketcher.trunkMagnifyFactor);
        trunkMagnifyFactor.addActionListener(this);
        l9.add(trunkMagnifyFactor);
        l9.addStrut0();
        p3.add(l9);

        part1.add(p3);

        ColumnPanel p2 = new ColumnPanel(0, 1);

        p2.add(LinePanel.getTitle2(Translator.swap("BeltevoTreeSketcher.crowns")));

        // Crown enabled
        LinePanel l21 = new LinePanel();
        crownEnabled = new JCheckBox(Translator.swap("BeltevoTreeSketcher.crownEnabled"));
        crownEnabled.setSelected(sketcher.crownEnabled);
        crownEnabled.addActionListener(this);
        l21.add(crownEnabled);
        l21.addGlue();
        p2.add(l21);

        // Color options
        LinePanel l22 = new LinePanel();

        useTreeColor = new JRadioButton(Translator.swap("BeltevoTreeSketcher.useTreeColor"));
        useTreeColor.addActionListener(this);
        l22.add(useTreeColor);
        l22.addGlue();
        p2.add(l22);

        LinePanel l23 = new LinePanel();
        useDefaultColor = new JRadioButton(Translator.swap("BeltevoTreeSketcher.useDefaultColor"));
        useDefaultColor.addActionListener(this);
        l23.add(useDefaultColor);
        crownDefaultColor = new ColoredButton();
        crownDefaultColor.colorize(sketcher.crownDefaultColor);
        crownDefaultColor.setToolTipText("RGB : " + sketcher.crownDefaultColor.getRed() + ", "
                + sketcher.crownDefaultColor.getGreen() + ", " + sketcher.crownDefaultColor.getBlue());
        crownDefaultColor.addActionListener(this);
        l23.add(crownDefaultColor);
        l23.addGlue();
        p2.add(l23);

        LinePanel l24 = new LinePanel();
        useNameColor = new JRadioButton(Translator.swap("BeltevoTreeSketcher.useNameColor"));
        useNameColor.addActionListener(this);
        l24.add(useNameColor);
        l24.addGlue();
        p2.add(l24);

        nameColorCaption = new ColumnPanel(0, 0);
        p2.add(nameColorCaption);

        // Selections are set only after all three buttons are grouped, so selecting one clears the
        // others; if crownColorOption matches none of the three constants, no button is selected.
        group1 = new ButtonGroup();
        group1.add(useTreeColor);
        group1.add(useDefaultColor);
        group1.add(useNameColor);
        useTreeColor.setSelected(sketcher.crownColorOption == BeltevoTreeSketcher.TREE_COLOR);
        useDefaultColor.setSelected(sketcher.crownColorOption == BeltevoTreeSketcher.DEFAULT_COLOR);
        useNameColor.setSelected(sketcher.crownColorOption == BeltevoTreeSketcher.NAME_COLOR);

        part1.add(p2);

        ColumnPanel p4 = new ColumnPanel(0, 1);
        p4.add(LinePanel.getTitle2(Translator.swap("BeltevoTreeSketcher.rendering")));

        // Outline rendering
        LinePanel l4 = new LinePanel();
        renderOutline = new JRadioButton(Translator.swap("BeltevoTreeSketcher.renderOutline"));
        // Set from the sketcher before grouping, so both may start selected here.
        renderOutline.setSelected(sketcher.renderOutline);
        renderOutline.addActionListener(this);
        l4.add(renderOutline);
        l4.addGlue();
        p4.add(l4);

        // Filled rendering
        LinePanel l5 = new LinePanel();
        renderFilled = new JRadioButton(Translator.swap("BeltevoTreeSketcher.renderFilled"));
        renderFilled.setSelected(sketcher.renderFilled);
        renderFilled.addActionListener(this);
        l5.add(renderFilled);
        l5.addGlue();
        p4.add(l5);

        // When a selected button joins a group that already has a selection, ButtonGroup deselects
        // it; if both flags were true, renderFilled ends up unselected.
        group2 = new ButtonGroup();
        group2.add(renderOutline);
        group2.add(renderFilled);

        part1.add(p4);

        part1.newLine();

        // Point color
        LinePanel l3 = new LinePanel();
        l3.add(new JWidthLabel(Translator.swap("BeltevoTreeSketcher.pointColor") + " : ", 170));
        pointColor = new ColoredButton();
        pointColor.colorize(sketcher.pointColor);
        pointColor.setToolTipText("RGB : " + sketcher.pointColor.getRed() + ", " + sketcher.pointColor.getGreen()
                + ", " + sketcher.pointColor.getBlue());
        pointColor.addActionListener(this);
        l3.add(pointColor);
        l3.addGlue();
        part1.add(l3);

        // Point size
        LinePanel l4a = new LinePanel();
        l4a.add(new JWidthLabel(Translator.swap("BeltevoTreeSketcher.pointSize") + " : ", 170));
        // Sized for two columns, enough for a one- or two-digit point size.
        pointSize = new JTextField(2);
        pointSize.setText("" + sketcher.pointSize);
        pointSize.addActionListener(this);
        l4a.add(pointSize);
        l4a.addGlue();
        part1.add(l4a);

        // Reset
        LinePanel l99 = new LinePanel();
        reset = new JButton(Translator.swap("Shared.reset"));
        l99.add(reset);
        reset.addActionListener(this);
        l99.add(reset);
        l99.addGlue();
        part1.add(l99);

        part1.addStrut0();

        // Placing the form at NORTH keeps it at the top at its preferred height, instead of
        // stretching it over the whole panel.
        this.setLayout(new BorderLayout());
        this.add(part1, BorderLayout.NORTH);

        // Sets the initial enabled states and legend from the values just loaded; it must follow
        // widget creation because it reads every widget.
        synchronizeOptions();
    }

}
