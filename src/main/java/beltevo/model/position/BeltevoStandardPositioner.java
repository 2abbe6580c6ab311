package beltevo.model.position;

import beltevo.gui.BeltevoHelpDialog;
import beltevo.gui.BeltevoParcelScenarioEditor;
import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoParcel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.dresser.BeltevoDresserConfigPanel;
import beltevo.model.label.DoublePattern;
import beltevo.model.label.LabelDispenser;
import beltevo.model.label.SimpleLabelDispenser;
import beltevo.model.line.BeltevoLine;
import beltevo.model.util.DoubleChecker;
import beltevo.model.util.BeltevoParser;
import beltevo.model.util.TextFieldChecker;
import beltevo.model.util.Tools;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex2d;
import jeeb.lib.util.Vertex3d;
import jeeb.lib.util.geometry.Segment2d;
import jeeb.lib.util.geometry.Vector2d;

/**
 * This Positioner create locations following the line shape. Locations are
 * positioned along the line according to a Pattern of random intervals. Values
 * obtained from this pattern are the possible metre numbers between the two
 * closest possible locations.
 *
 * @see BeltevoPositioner for more information
 *
 */
public class BeltevoStandardPositioner extends BeltevoPositioner {

    /**
     * Tolerance in metres when comparing the remaining room with the next spacing.
     */
    private final double EPSILON = 0.00001;

    private BeltevoModel model;

    /**
     * null, empty string or "-" for any line, or any non empty string that will
     * be compared to line.getLabel () in execute () methods and line will be
     * skipped if labels' String don't match.
     */
    private String lineLabel;

    /**
     * Minimum distance between the first and last points of the line and the
     * first and last possible location, in metres.
     */
    private double startMargin;
    private double endMargin;

    /**
     * by default, locations are created from the first point / vertex, and then
     * all along line direction with a certain spacing between each location. If
     * this flag is set to true, then locations will be created from the last
     * point / vertex and then in the reverse line direction.
     */
    private boolean inverseDirection;

    /**
     * Metres distance between two locations. Note that this spacing can be a
     * DoublePattern (Fixed value, Uniform interval, Gaussian distribution).
     */
    private DoublePattern positionSpacing;

    /**
     * if positionSpacing is a pseudo random (DoublePattern of Uniform or
     * Gaussian type), resetLine may be set to true and the positionSpacing
     * pattern will be reset before this Liner create position along this line.
     */
    private boolean resetLine;

    /**
     * a ramdom positive value between 0 and locationAlea_m that will be
     * substracted or added to the final location.
     */
    private double locationAlea;

    /**
     * probability that a possible position is not created, value between 0.0
     * and 1.0. 0.0 : always build positions, 1.0 : never build positions
     *
     */
    private double absenceProba = 0.0;

    /**
     * Label dispenser for all locations on this line.
     */
    private LabelDispenser labelDispenser;

    /**
     * To be always able to generate exactly the same Positions.
     */
    private Random random;

    /**
     * Lateral shift in metres; 0 disables staggering. It is set only through setStaggeredValue,
     * not by decode or the config panel.
     */
    private double staggeredValue;
    private boolean staggerToTheRight = true;

    public BeltevoStandardPositioner() {
    }

    public BeltevoStandardPositioner(String lineLabel, double startMargin,
            double endMargin, boolean inverseDirection,
            DoublePattern positionSpacing, boolean resetLine, double locationAlea,
            LabelDispenser labelDispenser, Random random) throws Exception {
        this.lineLabel = lineLabel;
        this.startMargin = startMargin;
        this.endMargin = endMargin;
        this.inverseDirection = inverseDirection;
        this.positionSpacing = positionSpacing;
        this.resetLine = resetLine;
        this.locationAlea = locationAlea;
        this.labelDispenser = labelDispenser;
        this.random = random;
        check();
    }

    public BeltevoStandardPositioner(BeltevoModel model, String encodedString) throws Exception {
        this.model = model;
        decode(encodedString);
    }

    @Override
    public String getFormat() {
        return "BeltevoStandardPositioner(lineLabel,startMargin_m,endMargin_m,inverseDirection,positionSpacing_m,resetLine,locationAlea_m,label)";
    }

    @Override
    public BeltevoStandardPositioner getPrototype(BeltevoModel model) throws Exception {
        // "-" means any line. Defaults are 2 m margins and a fixed 10 m spacing. Random comes from
        // model, so model must not be null.
        String lineLabel = "-";
        double startMargin = 2;
        double endMargin = 2;
        boolean inverseDirection = false;
        DoublePattern positionSpacing = new DoublePattern("10");
        boolean resetLine = false;
        double locationAlea = 0;
        LabelDispenser labelDispenser = new SimpleLabelDispenser("-");
        Random random = model.getRandom();

        return new BeltevoStandardPositioner(lineLabel, startMargin, endMargin,
                inverseDirection, positionSpacing, resetLine, locationAlea,
                labelDispenser, random);
    }

    /**
     * @return this positioner encoded as a String.
     */
    @Override
    public String encode() {
        // staggeredValue and absenceProba are not written, so a decoded copy has no stagger and
        // absenceProba 0.0. Random is not written either; decode takes the model's.
        return "BeltevoStandardPositioner("
                + lineLabel + ","
                + nf1.format(startMargin) + ","
                + nf1.format(endMargin) + ","
                + inverseDirection + ","
                + positionSpacing.encode() + ","
                + resetLine + ","
                + nf1.format(locationAlea) + ","
                + labelDispenser.encode() + ")";
    }

    /**
     * every Liner must be able to create and return a decoded instance from an
     * encoded String.
     *
     * @param encodedString the String to parse
     */
    @Override
    public BeltevoStandardPositioner decode(String encodedString) throws Exception {
        BeltevoParser parser = new BeltevoParser();
        // Holds the name of the field being read, so the error message can point at it.
        String fieldName = ""; // for debug
        try {
            if (!encodedString.startsWith("BeltevoStandardPositioner(")) {
                throw new Exception();
            }
            // extract data
            String s = encodedString.replace("BeltevoStandardPositioner(", "");
            // remove last ")" and everything after it
            s = s.substring(0, s.lastIndexOf(")"));
            s = s.trim();

            // extract tokens
            StringTokenizer st = new StringTokenizer(s, ",");

            // 0 : lineLabel
            fieldName = "lineLabel";
            parser = new BeltevoParser("lineLabel", st.nextToken(), "- or any String");
            lineLabel = parser.getEncodedString();
            // 1 : startMargin
            fieldName = "startMargin";
            startMargin = parser.parseDouble("startMargin", st.nextToken().trim());
            // 2 : endMargin
            fieldName = "endMargin";
            endMargin = parser.parseDouble("endMargin", st.nextToken().trim());

            // 3 : inverseDirection
            fieldName = "inverseDirection";
            inverseDirection = parser.parseBoolean("inverseDirection", st.nextToken().trim());
            // 4 : positionSpacing
            fieldName = "positionSpacing";
            positionSpacing = DoublePattern.decodeDoublePattern(st.nextToken());
            // 5 : resetLine
            fieldName = "resetLine";
            resetLine = Boolean.parseBoolean(st.nextToken().trim());
            // 6 : locationAlea
            fieldName = "locationAlea";
            locationAlea = parser.parseDouble("locationAlea", st.nextToken().trim());

            // 7 : label
            fieldName = "label";
            parser = new BeltevoParser("label", st.nextToken(), LabelDispenser.getAvailableFormats());
            String encodedLabelDispenser = parser.getEncodedString();
            labelDispenser = LabelDispenser.decodeLabelDispenser(encodedLabelDispenser);

            // Needs model, which only the two-argument constructor sets. If it is missing, the
            // failure is reported as an error on label.
            this.random = model.getRandom();

            check();

            return this;

        } catch (Exception e) {
            Log.println(Log.ERROR, "BeltevoStandardPositioner.decode()", "Error in decode ()", e);
            // Any failure, including a missing token, is reported with the field name and expected
            // format; the original exception is kept as cause.
            throw new Exception("BeltevoStandardPositioner: could not parse this"
                    + " encodedLine: " + encodedString + ", error on " + fieldName
                    + ", expectedFormat: " + getFormat(), e);
        }
    }

    public void checkPrototype(BeltevoModel model) throws Exception {

        try {
            // Encodes the prototype and decodes it twice; a stable round trip prints three equal
            // strings. Failures are only logged, never thrown.
            BeltevoStandardPositioner prototype = new BeltevoStandardPositioner().getPrototype(model);
            String s1 = prototype.encode();
            BeltevoStandardPositioner b2 = new BeltevoStandardPositioner(model, s1);
            String s2 = b2.encode();
            BeltevoStandardPositioner b3 = new BeltevoStandardPositioner(model, s2);
            String s3 = b3.encode();

            System.out.println("[BeltevoStandardPositioner] Checking prototype, encoding and decoding...");
            System.out.println("[BeltevoStandardPositioner] prototype: " + s1);
            System.out.println("[BeltevoStandardPositioner]        s2: " + s2);
            System.out.println("[BeltevoStandardPositioner]        s3: " + s3);
        } catch (Exception e) {
            Log.println(Log.ERROR, "BeltevoStandardPositioner.checkPrototype()", "Error in prototype", e);
        }

    }

    /**
     * Rules enforced after construction and decode: margins and locationAlea must be zero or more,
     * and random must be set. positionSpacing and labelDispenser are not checked here.
     */
    private void check() throws Exception {
        // startMargin
        if (startMargin < 0) {
            throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")
                    + ": startMargin: " + startMargin + "must be zero or positive (m)"));
        }
        // endMargin
        if (endMargin < 0) {
            throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")
                    + ": endMargin: " + endMargin + "must be zero or positive (m)"));
        }
        // locationAlea
        if (locationAlea < 0) {
            throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")
                    + ": locationAlea: " + locationAlea + "must be zero or positive (m)"));
        }
        // random
        if (random == null) {
            throw new Exception(Tools.message(this, Translator.swap("beltevo.missingParameter")
                    + ": random" + random));
        }
    }

    @Override
    public String getName() {
        return Translator.swap("BeltevoStandardPositioner");
    }

    @Override
    public String getDescription() {
        return Translator.swap("BeltevoStandardPositioner.description");
    }

    public void execute(BeltevoParcel parcel, BeltevoLine line) throws Exception {
        createLocationsFollowingALine(parcel, line);
    }

    @Override
    public void execute(BeltevoParcel parcel, List<BeltevoLine> lines) throws Exception {
        // Spacing and labels restart once per call, not per line, so successive lines continue one
        // sequence unless resetLine is set. The Random itself is not reset here.
        positionSpacing.reset();
        labelDispenser.reset();

        for (BeltevoLine line : lines) {
            execute(parcel, line);
        }
    }

    /**
     *
     * @param line
     * @throws Exception if line is null or closed
     */
    public void createLocationsFollowingALine(BeltevoParcel parcel, BeltevoLine line) throws Exception {

        if (line == null || line.isClosed()) {
            throw new Exception("BeltevoStandardPositioner.createLocationsFollowingALine () "
                    + "needs a non closed line to follow its shape");
        }

        // A meaningful lineLabel must equal the line's label exactly. Other lines get no positions
        // and consume no spacing, label or random value.
        if (isLabelMeaningful(lineLabel) && !line.getLabel().equals(lineLabel)) {
            return;
        }

        double aLittleFurther = 1; // step used when planting is not allowed at the candidate location
        double spaceFromSegmentStart = 0;
        double remainingRoom = 0;

        // create new locations from this line.
        List<BeltevoPosition> newPositions = new ArrayList<>();

        List<Vertex3d> inflectionAndUserPositions = new ArrayList<>();

        // remember total line length, basic check;
        double lineLength = line.length();
        double distanceSoFar = 0;
        double distanceToTheEnd = lineLength;

        boolean firstPostWasFound = false;

        List<Vertex3d> lineVertices = new ArrayList<>(line.getVertices());

        // Reversal happens before the first vertex is taken, so the walk, the start margin and the
        // first-position flag all follow the reversed order.
        if (inverseDirection) {
            Collections.reverse(lineVertices);
        }

        Iterator i = lineVertices.iterator();

        // initialize algo variables before entering into main loop on Segments
        Vertex3d v1 = (Vertex3d) i.next(); // v0
        addPointIfMissing(inflectionAndUserPositions, v1);

        // The reset must come before the first candidate, so that this line's first label and
        // first spacing draw start the sequences afresh.
        if (resetLine) {
            positionSpacing.reset();
            labelDispenser.reset();
        }

        String temporaryLabel = "-";

        BeltevoPosition vCandidate = new BeltevoPosition(v1.x, v1.y, 0, temporaryLabel);
        boolean plantingAllowed = addUserPosition(parcel, line, lineVertices, newPositions,
                inflectionAndUserPositions, random, v1, vCandidate, locationAlea,
                labelDispenser);
        // A rejected candidate advances only 1 m instead of a full spacing, so the walk creeps out
        // of the start margin. Example: startMargin 2 tests 0 m and 1 m, both rejected, then
        // accepts 2 m and draws the first real spacing from there. Inside the end margin it keeps
        // stepping 1 m, all rejected, until the line runs out.
        double spaceToNextPosition = plantingAllowed ? positionSpacing.nextDouble() : aLittleFurther;

        Vertex3d vn = null;

        // main loop on Segments
        double x0, y0, n;
        while (i.hasNext()) {
            Vertex3d v2 = (Vertex3d) i.next(); // vn

            spaceFromSegmentStart = 0;

            // isLastSegment ?
            if (!i.hasNext()) {
                vn = v2;
            }

            // direction vector of the Segment (vx,vy)
            double vx = v2.x - v1.x;
            double vy = v2.y - v1.y;
            double vLength = Math.sqrt(vx * vx + vy * vy);

            // normalize
            vx = vx / vLength;
            vy = vy / vLength;

            // create points along Segment
            double room = vLength + remainingRoom;
            // Measurement starts remainingRoom metres behind v1 along the new direction, so the
            // distance walked since the last candidate carries across the vertex. Example: spacing
            // 10 on a first segment of 25 m gives candidates at 10 and 20, with 5 m left over. On
            // the next segment the first candidate then lies 5 m past v1. Around a bend the
            // straight-line gap between those two candidates is therefore shorter than 10.
            x0 = v1.x - vx * remainingRoom;
            y0 = v1.y - vy * remainingRoom;
            n = 1;
            // The EPSILON tolerance lets a candidate fall exactly on the segment end despite
            // rounding. A 20 m segment with spacing 10 yields candidates at 10 and at 20, the
            // vertex itself. Without it, repeated subtraction could leave room a hair below the
            // spacing and drop that point.
            while (room > spaceToNextPosition || Math.abs(room - spaceToNextPosition) <= EPSILON) {
                double x1 = x0 + vx * (spaceFromSegmentStart + spaceToNextPosition);
                double y1 = y0 + vy * (spaceFromSegmentStart + spaceToNextPosition);

                distanceSoFar += spaceToNextPosition;
                distanceToTheEnd -= spaceToNextPosition;
                vCandidate = new BeltevoPosition(x1, y1, 0, temporaryLabel);

                plantingAllowed = addUserPosition(parcel, line, lineVertices,
                        newPositions, inflectionAndUserPositions,
                        random, v1, vCandidate, locationAlea, labelDispenser);

                // next x,y
                spaceFromSegmentStart += spaceToNextPosition;
                room -= spaceToNextPosition;
                spaceToNextPosition = plantingAllowed ? positionSpacing.nextDouble() : aLittleFurther;
                n += 1;
            }

            // The leftover distance, between about -EPSILON and the last spacing drawn, is handed
            // on to the next segment.
            remainingRoom = room;

            addPointIfMissing(inflectionAndUserPositions, v2);

            v1 = v2;
        }

        // consider last vertex as a user position
        if (vn == null && i.hasNext()) {
            vn = (Vertex3d) i.next();

            if (random.nextDouble() >= absenceProba) {
                vCandidate = new BeltevoPosition(vn.x, vn.y, 0, temporaryLabel);
                plantingAllowed = addUserPosition(parcel, line, lineVertices, newPositions,
                        inflectionAndUserPositions, random, v1, vCandidate,
                        locationAlea, labelDispenser);
                spaceToNextPosition = plantingAllowed ? positionSpacing.nextDouble() : aLittleFurther;
            }

            // add one more inflectionAndUserPositions
            addPointIfMissing(inflectionAndUserPositions, vn);
        }

        // add the new positions to the line and flag the first one
        line.addUserPositions(newPositions);
        // The flagged position is the first one created, the one nearest the start of the walk;
        // with inverseDirection that is near the original last vertex.
        if (newPositions.size() >= 1) {
            newPositions.get(0).setFirstPositionInLine(true);
        }
    }

    /**
     * if dropping a position here is allowed, then it is added as a user
     * position on the line, and other arrays (inflectionAndUserPositions,
     * newPositions).
     *
     * @return true if planting was possible.
     */
    private boolean addUserPosition(BeltevoParcel parcel,
            BeltevoLine line,
            List<Vertex3d> lineVertices,
            List<BeltevoPosition> newPositions,
            List<Vertex3d> inflectionAndUserPositions,
            Random random,
            Vertex3d lastInflectionPoint,
            BeltevoPosition vCandidate,
            double locationAlea,
            LabelDispenser labelDispenser) {

        boolean plantingAllowed = acceptedLocation(parcel, lineVertices, vCandidate);

        // A point the line already holds counts as planted, so the caller moves a full spacing on.
        // No label is drawn and no absence draw is made, so later labels and random numbers differ
        // from a run on an empty line.
        if (plantingAllowed && line.containsUserPosition(vCandidate)) {
            // skip this one: the line already has a position there
            System.out.println("BeltevoStandardPositioner spacing: " + positionSpacing.encode() + " addUserPosition() line already has a position there, passed");
            return true;
        }

        // absenceProba is drawn only for accepted locations. The method still returns true when
        // the draw suppresses the position, so the caller advances a full spacing and leaves a
        // gap. With absenceProba 0.0 every accepted candidate is created; nextDouble never reaches
        // 1.0, so 1.0 creates none.
        if (plantingAllowed && random.nextDouble() >= absenceProba) {

            // Positions alternate side each time one is shifted. The side flag is a field, so it
            // carries over to the next line and the next execute call. A candidate on
            // lastInflectionPoint, the segment start vertex, gives a zero vector with no
            // perpendicular; it stays unshifted and does not flip the side.
            if (staggeredValue != 0) {
                boolean samePosition = vCandidate.equals(lastInflectionPoint, 0.000001);
                if (!samePosition) {
                    Vector2d v = new Vector2d(lastInflectionPoint, vCandidate);
                    Vector2d dir = null;
                    if (staggerToTheRight) {
                        dir = v.getInverseTrigoOrthogonalVector();
                    } else {
                        dir = v.getTrigoOrthogonalVector();
                    }
                    staggerToTheRight = !staggerToTheRight;
                    dir.normalize();
                    dir.scale(staggeredValue);

                    try {

                        Segment2d seg = new Segment2d(vCandidate, dir);

                        Vertex2d b = seg.getB();
                        vCandidate.setStaggeredPosition(b);
                    } catch (Exception e) {
                        Log.println(Log.ERROR, "BeltevoStandardPositioner.addUserPosition ()",
                                "could not shift vCandidate coordinates according to staggeredValue");
                    }
                }
            }

            // apply location hazard
            BeltevoPosition v = Tools.applyAlea(random, vCandidate, locationAlea);

            // and add it as userPosition and vertex
            newPositions.add(v);

            // apply labeling
            String label = labelDispenser.nextLabel();
            // A label is taken only for a created position, after staggering and jitter, so
            // rejected, skipped or absent candidates never consume a label.
            v.setLabel(label);

            addPointIfMissing(inflectionAndUserPositions, v);
        }

        return plantingAllowed;
    }

    /**
     * Relies on Vertex3d.equals, so a point equal to one already listed is not added twice.
     */
    private void addPointIfMissing(List<Vertex3d> list, Vertex3d v) {
        if (!list.contains(v)) {
            list.add(v);
        }
    }

    /**
     * Check startMargin & endMargin of candidateLocation
     *
     * @param candidateLocation
     * @return true if candidateLocation is correctly distant from the line
     * extremities (startMargin and endMargin)
     */
    private boolean acceptedLocation(BeltevoParcel parcel, List<Vertex3d> lineVertices, Vertex3d candidateLocation) {

        // Both distances are straight-line from the end vertices, not along the line, so on a
        // curved line a point far along the path can still fall within a margin. The start test is
        // strict and the end test is not: a point exactly startMargin from the start is kept,
        // while one exactly endMargin from the end is rejected. With inverseDirection the list
        // arrives already reversed, so startMargin applies to the original last vertex.
        final Vertex3d v1 = lineVertices.get(0);
        final Vertex3d v2 = lineVertices.get(lineVertices.size() - 1);
        // candidateLocation is too close to the line start
        if ((candidateLocation.distance(v1) < startMargin)
                ||
                // candidateLocation is too close to the line end
                (candidateLocation.distance(v2) <= endMargin)) {

            return false;
        } else {
            return true;
        }
    }

    /**
     * Lateral shift, in metres, applied alternately to the right and to the
     * left of successive positions created by this Liner.
     *
     * @param staggeredValue number of metres to shift. The value 0 will not
     * shift anything
     */
    public void setStaggeredValue(double staggeredValue) {
        this.staggeredValue = staggeredValue;
    }

//============================ Config  =========================================
    @Override
    public BeltevoDresserConfigPanel getConfigPanel(BeltevoParcelScenarioEditor scenarioEditor,
            BeltevoConfigPanelListener listener) {
        return new ConfigPanel(scenarioEditor, listener, this);
    }

    /**
     * ConfigPanel is the graphical configuration User Interface component which
     * is displayed when the parent ParcelScenarioEditor is displayed.
     */
    private static class ConfigPanel extends BeltevoDresserConfigPanel {

        private JTextField lineLabel;
        private JTextField startMargin;
        private JTextField endMargin;
        private JCheckBox inverseDirection;
        private JTextField positionSpacing;
        private JCheckBox resetLine;
        private JTextField locationAlea;
        private JTextField label;
        private JButton helpLabel;
        private JButton help;

        public ConfigPanel(BeltevoParcelScenarioEditor scenarioEditor, BeltevoConfigPanelListener listener,
                BeltevoDresser dresser) {
            super(scenarioEditor, listener, dresser);
        }

        @Override
        public void updateAllFields() throws Exception {
            BeltevoStandardPositioner dr = (BeltevoStandardPositioner) dresser;

            try {
                System.out.println("BeltevoStandardPositioner. updateAllFields ()..................");
                // lineLabel
                dr.lineLabel = lineLabel.getText().trim();
                // Fields are copied into the positioner one at a time; the first invalid one
                // throws and leaves earlier fields already changed. The line label must be
                // non-empty and hold no space; "-" selects any line. check() is not run on these
                // values.
                if (dr.lineLabel.length() == 0 || dr.lineLabel.contains(" ")) {
                    TextFieldChecker.dirtyWidget(lineLabel);
                    String endOfMsg = dr.lineLabel.length() == 0 ? "" : " : " + dr.lineLabel;
                    MessageDialog.print(this, Translator.swap("BeltevoStandardPositioner.lineLabel") + ", "
                            + Translator.swap("beltevo.aSingleLabelIsExpectedHere") + endOfMsg);
                    throw new Exception();
                } else {
                    TextFieldChecker.cleanWidget(lineLabel);
                }

                // startMargin
                dr.startMargin = DoubleChecker.getPositiveValue(startMargin, Translator.swap("BeltevoStandardPositioner.startMarginExpectedValueMessage"));
                dr.endMargin = DoubleChecker.getPositiveValue(endMargin, Translator.swap("BeltevoStandardPositioner.endMarginExpectedValueMessage"));

                // inverseDirection
                dr.inverseDirection = inverseDirection.isSelected();

                // positionSpacing
                try {
                    String encodedString = positionSpacing.getText().trim();
                    dr.positionSpacing = new DoublePattern(encodedString);
                    TextFieldChecker.cleanWidget(positionSpacing);
                } catch (Exception e) {
                    TextFieldChecker.dirtyWidget(positionSpacing);
                    MessageDialog.print(this, Translator.swap("BeltevoOrientedLiner.positionSpacingExpectedValueMessage"), e);
                    throw e;
                }

                // resetLine
                dr.resetLine = resetLine.isSelected();

                // locationAlea
                dr.locationAlea = DoubleChecker.getPositiveValue(locationAlea, Translator.swap("BeltevoStandardPositioner.locationAleaExpectedValueMessage"));

                // label
                try {
                    String encodedLabel = label.getText().trim();
                    dr.labelDispenser = LabelDispenser.decodeLabel(encodedLabel);
                    TextFieldChecker.cleanWidget(label);
                } catch (Exception e) {
                    TextFieldChecker.dirtyWidget(label);
                    MessageDialog.print(this, Translator.swap("Shared.labelError"), e);
                    throw e;
                }

            } catch (Exception e) {
                throw e;
            }

            System.out.println("BeltevoStandardPositioner. updateAllFields ().................. done");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            BeltevoStandardPositioner dr = (BeltevoStandardPositioner) dresser;

            if (e.getSource().equals(help)) {
                BeltevoHelpDialog.print(this, Translator.swap("BeltevoStandardPositioner.help"));
            } else if (e.getSource().equals(helpLabel)) {
                BeltevoHelpDialog.print(this, Translator.swap("Shared.helpLabel"));
            } else {
                super.actionPerformed(e);
            }
        }

        @Override
        protected JPanel getDresserUI() {
            BeltevoStandardPositioner dr = (BeltevoStandardPositioner) dresser;

            ColumnPanel content = new ColumnPanel(0, 0);

            //====================== ROW 1 ====================================
            LinePanel l1 = new LinePanel();

            lineLabel = new JTextField();
            lineLabel.addActionListener(this);
            lineLabel.setText(dr.lineLabel);
            l1.add(new JLabel(Translator.swap("BeltevoStandardPositioner.lineLabel") + " : "));
            l1.add(lineLabel);

            startMargin = new JTextField();
            startMargin.addActionListener(this);
            startMargin.setText(BeltevoDresser.nf1.format(dr.startMargin));
            l1.add(new JLabel(Translator.swap("BeltevoStandardPositioner.startMargin") + " : "));
            l1.add(startMargin);

            endMargin = new JTextField();
            endMargin.addActionListener(this);
            endMargin.setText(BeltevoDresser.nf1.format(dr.endMargin));
            l1.add(new JLabel(Translator.swap("BeltevoStandardPositioner.endMargin") + " : "));
            l1.add(endMargin);

            // inverseDirection : checkBox
            inverseDirection = new JCheckBox(Translator.swap("BeltevoStandardPositioner.inverseDirection"));
            inverseDirection.addActionListener(this);
            inverseDirection.setSelected(dr.inverseDirection);
            l1.add(inverseDirection);

            l1.addStrut0();

            content.add(l1);

            //====================== ROW 2 ====================================
            LinePanel l2 = new LinePanel();

            // positionSpacing
            positionSpacing = new JTextField();
            positionSpacing.addActionListener(this);
            positionSpacing.setText(dr.positionSpacing.getPattern());
            l2.add(new JLabel(Translator.swap("BeltevoStandardPositioner.positionSpacing") + " : "));
            l2.add(positionSpacing);

            // resetLine
            resetLine = new JCheckBox(Translator.swap("BeltevoStandardPositioner.resetLine"));
            resetLine.addActionListener(this);
            resetLine.setSelected(dr.resetLine);
            l2.add(resetLine);

            // locationAlea
            locationAlea = new JTextField();
            locationAlea.addActionListener(this);
            locationAlea.setText(BeltevoDresser.nf1.format(dr.locationAlea));
            l2.add(new JLabel(Translator.swap("BeltevoStandardPositioner.locationAlea") + " : "));
            l2.add(locationAlea);

            // label
            label = new JTextField();
            label.addActionListener(this);
            label.setText(dr.labelDispenser.getEncodedLabel());
            l2.add(new JLabel(Translator.swap("BeltevoStandardPositioner.label") + " : "));
            l2.add(label);
            ImageIcon helpIcon16 = IconLoader.getIcon("information-16.png");
            helpLabel = new JButton(helpIcon16);
            helpLabel.setToolTipText(Translator.swap("Shared.help"));
            helpLabel.setBorder(null);
            helpLabel.addActionListener(this);
            l2.add(helpLabel);

            l2.addStrut0();

            content.add(l2);

            LinePanel aux = new LinePanel();
            aux.add(content);

            ColumnPanel actions = new ColumnPanel();

            // help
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
