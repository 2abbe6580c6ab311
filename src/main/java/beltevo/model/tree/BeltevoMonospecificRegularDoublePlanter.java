/*
 * Plants trees in pairs: for each free user position of each given line, it puts two trees of one
 * species and age on either side of the position, along the local direction of the line. A
 * position is free when no tree of the line already sits on it, and, when the label is meaningful,
 * when its label equals positionLabel. An instance is built either from explicit parameters or
 * from an encoded string through decode, and both paths end in check(). getPrototype, encode and
 * decode form a round trip that checkPrototype exercises. The nested ConfigPanel edits the label
 * and the spacing, and leaves the bunch to the bunch's own panel.
 */
package beltevo.model.tree;

import beltevo.gui.BeltevoHelpDialog;
import beltevo.gui.BeltevoParcelScenarioEditor;
import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.dresser.BeltevoDresserConfigPanel;
import beltevo.model.line.BeltevoLine;
import beltevo.model.position.BeltevoPosition;
import beltevo.model.util.DoubleChecker;
import beltevo.model.util.BeltevoParser;
import beltevo.model.util.Point2Geometry;
import beltevo.model.util.TextFieldChecker;
import beltevo.model.util.Tools;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

/** Plants two trees around each free user position of the lines, on both sides
 * of the position along the line, separated by a given space.
 */
public class BeltevoMonospecificRegularDoublePlanter extends BeltevoPlanter {

  static {
    // Registers the label bundle so the Translator.swap keys used below can be resolved.
    Translator.addBundle("beltevo.model.tree.Labels");
  }

  /**
   * Set only by the decoding constructor; decode uses it to build the bunch prototype and to fetch
   * the tree id dispenser and the random source.
   */
  private BeltevoModel model;

  /**
   * When isLabelMeaningful accepts it, only user positions carrying exactly this label are
   * planted; the prototype uses "-".
   */
  private String positionLabel;

  private int seedlingBundleId;

  /** --- PARAMETERS --- */

  private double spaceBetweenTwoTrees;

  /**
   * Supplies the species and the age given to every tree this planter creates.
   */
  private BeltevoTreeBunch treeBunch;

  /**
   * Each planted tree takes one id from it, so a doubled position consumes two ids.
   */
  private TicketDispenser treeIdDispenser;

  /**
   * Handed unchanged to every BeltevoTree constructor call.
   */
  private Random random;

  /**
   * Leaves every field unset; checkPrototype uses it only to reach getPrototype.
   */
  public BeltevoMonospecificRegularDoublePlanter() {
  }


  /** Main constructor. */
  public BeltevoMonospecificRegularDoublePlanter(String       positionLabel,
                                               double       spaceBetweenTwoTrees,
                                               BeltevoTreeBunch treeBunch,
                                               TicketDispenser   treeIdDispenser,
                                               Random       random) throws Exception {
    this.positionLabel = positionLabel;
    this.spaceBetweenTwoTrees = spaceBetweenTwoTrees; // m
    this.treeBunch = treeBunch;
    this.treeIdDispenser = treeIdDispenser;
    this.random = random;
    // Rejects a null bunch, dispenser or random source and a spacing of zero or less, so a
    // constructed instance always holds usable parameters.
    check();
  }


  /** Main decoding constructor. */
  public BeltevoMonospecificRegularDoublePlanter(BeltevoModel model,
      String encodedString) throws Exception {
    this.model = model;
    // decode fills every field from the string and runs check(), so a bad string makes the
    // constructor throw.
    decode(encodedString);
  }


  @Override
  public String getFormat() {
    // A throwaway bunch is built only to include its format text in the expected format.
    BeltevoTreeBunch treeBunch = new BeltevoTreeBunch();
    return "BeltevoMonospecificRegularDoublePlanter(positionLabel,spaceBetweenTwoTrees_m,"
      + treeBunch.getFormat() + ")";
  }


  @Override
  public BeltevoMonospecificRegularDoublePlanter getPrototype(BeltevoModel model) throws Exception {
    // Prototype values are label "-" and a 1 m spacing; the dispenser and the random source are
    // shared with the model.
    String       positionLabel = "-";
    double       spaceBetweenTwoTrees = 1;
    BeltevoTreeBunch treeBunch = new BeltevoTreeBunch().getPrototype(model);
    TicketDispenser   treeIdDispenser = model.getTreeIdDispenser();
    Random       random = model.getRandom();

    return new BeltevoMonospecificRegularDoublePlanter(positionLabel, spaceBetweenTwoTrees,
      treeBunch, treeIdDispenser, random);
  }


  @Override
  public String encode() {
    // Produces header, label, spacing and the bunch encoding, for example
    // "BeltevoMonospecificRegularDoublePlanter(-,1.0,<bunch encoding>)", which is the exact order
    // decode reads back.
    return "BeltevoMonospecificRegularDoublePlanter(" + positionLabel + ","
      + spaceBetweenTwoTrees + ","
      + treeBunch.encode() + ")";
  }


  @Override
  public BeltevoMonospecificRegularDoublePlanter decode(String encodedString) throws Exception {
    BeltevoParser parser = new BeltevoParser();
    String fieldName = "";
    try {
      // All spaces are stripped before parsing, so the header test and the tokens do not depend on
      // spacing in the input.
      encodedString = encodedString.replace(" ", "");

      String s = "";

      // check header
      if (!encodedString.startsWith("BeltevoMonospecificRegularDoublePlanter(")) {
        throw new Exception();
      }

      // remove header and useless spaces
      s = encodedString.replace("BeltevoMonospecificRegularDoublePlanter(", "");
      // Cuts at the last closing parenthesis, which keeps any parentheses inside the nested bunch
      // encoding.
      s = s.substring(0, s.lastIndexOf(")"));
      s = s.trim(); // keep only token todecode, comma separated

      StringTokenizer st = new StringTokenizer(s, ",");


      // fieldName follows the field being parsed, so the error message can name where parsing
      // stopped.
      fieldName = "positionLabel";
      parser = new BeltevoParser("label", st.nextToken().trim(), "- or any String");
      positionLabel = parser.getEncodedString();


      fieldName = "spaceBetweenTwoTrees";
      // The spacing is the second comma-separated token, in metres.
      spaceBetweenTwoTrees = parser.parseDouble("spaceBetweenTwoTrees", st.nextToken().trim());

      BeltevoTreeBunch sel = new BeltevoTreeBunch().getPrototype(model);
      fieldName = "treeBunch";
      parser = new BeltevoParser("treeBunch", st.nextToken(), sel.encode());
      treeBunch = new BeltevoTreeBunch(model, parser.getEncodedString());

      // The dispenser and the random source are not part of the encoded string; they are always
      // taken from the model.
      treeIdDispenser = model.getTreeIdDispenser();

      random = model.getRandom();

      check();
      return this;
    } catch (Exception e) {
      // The failure is logged, then rethrown with the input, the failing field and the expected
      // format attached, keeping the cause.
      Log.println(Log.ERROR, "BeltevoMonospecificRegularDoublePlanter.decode()", "Error in decode ()", e);
      throw new Exception("BeltevoMonospecificRegularDoublePlanter: could not parse this encodedLine: "
          + encodedString + ", error on " + fieldName
          + ", expectedFormat: " + getFormat(), e);
    }
  }


  /**
   * Encodes the prototype, decodes and re-encodes it twice, and prints the three strings so they
   * can be compared; errors are only logged, never thrown.
   */
  public void checkPrototype(BeltevoModel model) throws Exception {
    try {
      BeltevoMonospecificRegularDoublePlanter prototype = new BeltevoMonospecificRegularDoublePlanter().getPrototype(
        model);
      String s1 = prototype.encode();
      BeltevoMonospecificRegularDoublePlanter b2 = new BeltevoMonospecificRegularDoublePlanter(model, s1);
      String s2 = b2.encode();
      BeltevoMonospecificRegularDoublePlanter b3 = new BeltevoMonospecificRegularDoublePlanter(model, s2);
      String s3 = b3.encode();
      System.out.println("[BeltevoMonospecificRegularDoublePlanter] Checking prototype, encoding and decoding...");
      System.out.println("[BeltevoMonospecificRegularDoublePlanter] prototype: " + s1);
      System.out.println("[BeltevoMonospecificRegularDoublePlanter]        s2: " + s2);
      System.out.println("[BeltevoMonospecificRegularDoublePlanter]        s3: " + s3);
    } catch (Exception e) {
      Log.println(Log.ERROR, "BeltevoMonospecificRegularDoublePlanter.checkPrototype()", "Error in prototype", e);
    }
  }


  private void check() throws Exception {
    String msg;
    if (treeBunch == null) {
      msg = Translator.swap("beltevo.wrongParameter") + " treeBunch: " + treeBunch;
      throw new Exception(Tools.message(this, msg));
    }
    if (spaceBetweenTwoTrees <= 0) {
      msg = Translator.swap("beltevo.wrongParameter") + " spaceBetweenTwoTrees: " + spaceBetweenTwoTrees;
      throw new Exception(Tools.message(this, msg));
    }
    if (treeIdDispenser == null) {
      msg = Translator.swap("beltevo.wrongParameter") + ": treeIdDispenser" + treeIdDispenser;
      throw new Exception(Tools.message(this, msg));
    }
    if (random == null) {
      msg = Translator.swap("beltevo.wrongParameter") + ": random" + random;
      throw new Exception(Tools.message(this, msg));
    }
  }


  // -------------------------------------------------------------------------
  // execution
  // -------------------------------------------------------------------------

  @Override
  public String getName() {
    return Translator.swap("BeltevoMonospecificRegularDoublePlanter");
  }


  @Override
  public String getDescription() {
    return Translator.swap("BeltevoMonospecificRegularDoublePlanter.description");
  }


  @Override
  public void execute(BeltevoScene       scene,
                      BeltevoParcel      parcel,
                      List<BeltevoLine> lines) throws Exception {
    // Each line is handled on its own; trees added to one line do not affect the taken positions
    // of another.
    for (BeltevoLine line : lines) {
      // Positions that already hold a tree of this line are collected first, so running the
      // planter again on the same line does not plant on them twice.
      Set<BeltevoPosition> takenPositions = new HashSet<BeltevoPosition>();
      for (BeltevoTree t : line.getTrees()) {
        takenPositions.add(t.getUserPosition());
      }

      // In order to smooth the position of planted trees along the line,
      // we take the angle formed by two consecutive positions
      Map<Vertex3d, Double> angleMap = new HashMap<Vertex3d, Double>();
      Vertex3d vPrev = null;

      int cpt = 1;
      // Walks the inflection and user positions in order and stores, for each vertex after the
      // first, the angle of the segment arriving from the previous vertex.
      for (Vertex3d v : line.getInflectionAndUserPositions()) {
        double alpha_rad = 0;
        if (vPrev != null) {
          double adj = v.x - vPrev.x;// cos(alpha) = adj / hyp
          double opp = v.y - vPrev.y;// sin(alpha)= opp / hyp
          double hyp = Math.sqrt(adj * adj + opp * opp);
          double sinAlpha = opp / hyp;
          // Example: from (0,0) to (3,4), adj=3, opp=4, hyp=5, sinAlpha=0.8, alpha≈0.927 rad; asin
          // always returns a value between -π/2 and π/2.
          alpha_rad = Math.asin(sinAlpha);

          angleMap.put(v, alpha_rad);
        }
        // vPrev is the first position, save also an angle value for this one
        if (cpt == 2) {
          angleMap.put(vPrev, alpha_rad);
        }
        vPrev = v;
        cpt++;
      }

      for (BeltevoPosition userPosition : line.getUserPositions()) {
        // && binds tighter than ||, so a position is skipped when its label differs from a
        // meaningful positionLabel, or when it is already taken.
        if (isLabelMeaningful(positionLabel)
          && !userPosition.getLabel().equals(this.positionLabel)
          || takenPositions.contains(userPosition)) {
          continue;
        }


        double x = userPosition.x;
        double y = userPosition.y;
        double z = userPosition.z;

        // Relies on the user position being one of the vertices keyed in angleMap; a missing key
        // unboxes null and throws NullPointerException.
        double angle_rad = angleMap.get(userPosition);
        // Each tree sits half the spacing from the position. Example: spacing 2 m and angle 0 give
        // trees at (x-1, y) and (x+1, y), both at the position's z.
        double shift = this.spaceBetweenTwoTrees / 2.;
        double x0 = x - Math.cos(angle_rad) * shift;
        double y0 = y - Math.sin(angle_rad) * shift;
        double x1 = x + Math.cos(angle_rad) * shift;
        double y1 = y + Math.sin(angle_rad) * shift;


        plantATree(scene, parcel, line, userPosition, x0, y0, z);
        plantATree(scene, parcel, line, userPosition, x1, y1, z);
        // The treatment is recorded once per doubled position, so a line with three free positions
        // receives it three times.
        line.addTreatment("DOUBLED_PLANTED");
      }
    }
  }

  private void plantATree(       BeltevoScene       scene,
                                 BeltevoParcel      parcel,
                                 BeltevoLine line,
                                 BeltevoPosition userPosition,
                                 double       x,
                                 double       y,
                                 double       z) throws Exception {
    // Both trees of a pair reference the same userPosition, which is what makes the position count
    // as taken on a later run.
    int id = this.treeIdDispenser.next();

    BeltevoTreeSpecies species = this.treeBunch.getSpecies();
    int       age = this.treeBunch.getAge();

    // Height and diameter are passed as -1 rather than given values; the tree takes only species,
    // age and location from this planter.
    double      height_m = -1;
    double      dbh = -1;

    BeltevoTree tree = new BeltevoTree(id, scene, species, treeBunch, age, height_m, dbh, x, y, z,
                              random, userPosition);

    // Only x and y matter for the border distance, which is stored on the tree before the tree is
    // added to the line.
    double minDistance = getMinDistance(parcel, new Vertex3d(x, y, z));
    tree.setMinDistanceToParcelBorder(minDistance);

    line.addTree(tree);
  }


  /**
   * Returns the smallest distance from the candidate to any edge of the parcel polygon, as
   * measured by Point2Geometry.distance over consecutive vertex pairs and then the closing edge
   * from the last vertex back to the first. Example: for the square (0,0),(10,0),(10,10),(0,10)
   * and candidate (2,5), the four edges are visited and the result is 2.
   */
  private double getMinDistance(BeltevoParcel parcel, Vertex3d candidateLocation) {
    double minDistance = Double.MAX_VALUE;
    Polygon2 poly = parcel.getPolygon();
    Point2 candidate = new Point2(candidateLocation.x, candidateLocation.y);
    Point2 pFirst = null;
    Point2 pPrev = null;

    // consider parcel polygon edges
    for (Point2 p : poly.getPoints()) {
      if (pFirst == null) {
        pFirst = p;
      }
      if (pPrev != null) {
        double d = Point2Geometry.distance(pPrev, p, candidate);
        minDistance = Math.min(minDistance, d);
      }
      pPrev = p;
    }

    // take also the closing edge into account
    double d = Point2Geometry.distance(pPrev, pFirst, candidate);
    minDistance = Math.min(minDistance, d);

    return minDistance;
  }


  // -------------------------------------------------------------------------
  // configPanel
  // -------------------------------------------------------------------------

  @Override
  public BeltevoDresserConfigPanel getConfigPanel(BeltevoParcelScenarioEditor scenarioEditor,
      BeltevoConfigPanelListener listener) {
    // A new panel is built on each call, bound to this instance, and it writes its edits straight
    // into this instance's fields.
    return new ConfigPanel(scenarioEditor, listener, this);
  }


  private static class ConfigPanel
        extends BeltevoDresserConfigPanel {

    private JTextField positionLabel;
    private JTextField spaceBetweenTwoTrees;
    private JPanel     treeBunchSelector;
    private JButton    help;

    public ConfigPanel(BeltevoParcelScenarioEditor scenarioEditor,
                       BeltevoConfigPanelListener listener,
                       BeltevoDresser             dresser) {

      super(scenarioEditor, listener, dresser);
    }

    @Override
    public void updateAllFields() throws Exception {
      // Copies the widget values into the dresser; throwing stops the update when a value is
      // rejected.
      BeltevoMonospecificRegularDoublePlanter dr = (BeltevoMonospecificRegularDoublePlanter) dresser;

      dr.positionLabel = positionLabel.getText().trim();
      // The label must be one non-empty word; an empty value or one containing a space marks the
      // field dirty, shows a message and throws.
      if ((dr.positionLabel.length() == 0) || dr.positionLabel.contains(" ")) {
        TextFieldChecker.dirtyWidget(positionLabel);
        String endOfMsg = (dr.positionLabel.length() == 0) ? ""
          : " : " + dr.positionLabel;
        MessageDialog.print(this,
          Translator.swap("BeltevoMonospecificRegularDoublePlanter.positionLabel") + ", " + Translator.swap(
            "beltevo.aSingleLabelIsExpectedHere") + endOfMsg);
        throw new Exception();
      } else {
        TextFieldChecker.cleanWidget(positionLabel);
      }

      // The spacing is read through DoubleChecker with the message to show when the value is not
      // strictly positive.
      dr.spaceBetweenTwoTrees = DoubleChecker.getStrictlyPositiveValue(spaceBetweenTwoTrees,
                                Translator.swap("BeltevoMonospecificRegularDoublePlanter.spaceBetweenTwoTreesExpectedValueMessage"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      BeltevoMonospecificRegularDoublePlanter dr = (BeltevoMonospecificRegularDoublePlanter) dresser;

      // Only the help button is handled here; every other event goes to the superclass.
      if (e.getSource().equals(help)) {
        BeltevoHelpDialog.print(this, Translator.swap(
          "BeltevoMonospecificRegularDoublePlanter.help"));
        return;
      }
      super.actionPerformed(e);
    }

    @Override
    protected JPanel getDresserUI() {
      // Builds a row holding the label and spacing fields, with the bunch's own panel below it,
      // and puts a help button in a column to the right.
      BeltevoMonospecificRegularDoublePlanter dr = (BeltevoMonospecificRegularDoublePlanter) dresser;

      ColumnPanel content = new ColumnPanel(0, 0);

      // Position label (to apply on)
      LinePanel l1 = new LinePanel();

      positionLabel = new JTextField();
      positionLabel.addActionListener(this);
      positionLabel.setText(dr.positionLabel);
      l1.add(new JLabel(Translator.swap("BeltevoMonospecificRegularDoublePlanter.positionLabel") + " : "));
      l1.add(positionLabel);


      spaceBetweenTwoTrees = new JTextField();
      spaceBetweenTwoTrees.addActionListener(this);
      // The spacing is shown through the shared nf1 number format of BeltevoDresser.
      spaceBetweenTwoTrees.setText(BeltevoDresser.nf1.format(dr.spaceBetweenTwoTrees));
      l1.add(new JLabel(Translator.swap(
          "BeltevoMonospecificRegularDoublePlanter.spaceBetweenTwoTrees") + " : "));
      l1.add(spaceBetweenTwoTrees);
      l1.addStrut0();
      content.add(l1);

      // The bunch's panel reports its changes to the same configPanelListener as this panel.
      treeBunchSelector = dr.treeBunch.getConfigPanel(configPanelListener);
      content.add(treeBunchSelector);

      LinePanel aux = new LinePanel();
      aux.add(content);

      ColumnPanel actions = new ColumnPanel();

      ImageIcon helpIcon16 = IconLoader.getIcon("information-16.png");
      help = new JButton(helpIcon16);
      help.setToolTipText(Translator.swap("Shared.help"));
      help.setBorder(null);
      help.addActionListener(this);
      actions.add(help);

      actions.addGlue();
      aux.add(actions);

      return aux;
    }

  }

}
