/*
 * Turns chosen edges of a parcel polygon into hedges. For each segment id it builds a two-point
 * line along that edge, places labelled positions on it with a standard positioner, plants the
 * tree bunch on those positions, then runs each striper along the line. Its settings travel as one
 * text form: encode writes the class name, comma-separated fields, the tree bunch encoding and an
 * optional tagged striper block, and decode reads them back in the same order and then runs check,
 * the validation the full constructor also runs. The nested ConfigPanel edits these same fields
 * through Swing widgets and writes them back into the borderer.
 */
package beltevo.model.border;

import beltevo.gui.BeltevoDresserCreator;
import beltevo.gui.BeltevoHelpDialog;
import beltevo.gui.BeltevoParcelScenarioEditor;
import beltevo.gui.BeltevoParcelSegmentSelector;
import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoParcel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.dresser.BeltevoDresserConfigPanel;
import beltevo.model.dresser.BeltevoDresserFactory;
import beltevo.model.dresser.BeltevoRemovedConfigPanel;
import beltevo.model.label.DoublePattern;
import beltevo.model.label.SimpleLabelDispenser;
import beltevo.model.line.BeltevoLine;
import beltevo.model.position.BeltevoStandardPositioner;
import beltevo.model.strip.BeltevoSimpleStriper;
import beltevo.model.strip.BeltevoStriper;
import beltevo.model.tree.BeltevoMonospecificRegularPlanter;
import beltevo.model.tree.BeltevoTreeBunch;
import beltevo.model.tree.BeltevoTreeBunchFactory;
import beltevo.model.tree.BeltevoTreeBunchInterface;
import beltevo.model.util.DoubleChecker;
import beltevo.model.util.BeltevoParser;
import beltevo.model.util.TextFieldChecker;
import beltevo.model.util.Tools;
import beltevo.sketch.BeltevoSketchEdge;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex2d;
import jeeb.lib.util.Vertex3d;
import jeeb.lib.util.geometry.Polygon2d;
import jeeb.lib.util.geometry.Segment2d;

/**
 * BeltevoSimpleBorderer allows to border a parcel on a given segment.
 */
public class BeltevoSimpleBorderer extends BeltevoBorderer {

    /**
     * Sets only the tree bunch, so getPrototype can build a prototype from it; every other field
     * keeps its Java default and check is not run.
     */
    public BeltevoSimpleBorderer(BeltevoTreeBunchInterface treeBunch) {
        this.treeBunch=treeBunch;
    }

    /**
     * Stores every setting, starts with an empty striper list, then check throws if the tree bunch
     * or segment list is null or if a distance is out of range.
     */
    public BeltevoSimpleBorderer(BeltevoModel model,
                         List<Integer> segmentIds,
                         double borderStartToHedge,
                         boolean hedgeMaxLength,
                         double hedgeLength,
                         double positionStartMargin,
                         double positionEndMargin,
                         boolean positionInverseDirection,
                         DoublePattern positionSpacing,
                         double staggeredValue,
                         BeltevoTreeBunchInterface treeBunch,
                         Random random) throws Exception {
        this.model=model;
        this.segmentIds=segmentIds;
        this.borderStartToHedge=borderStartToHedge;
        this.hedgeMaxLength=hedgeMaxLength;
        this.hedgeLength=hedgeLength;
        this.positionStartMargin=positionStartMargin;
        this.positionEndMargin=positionEndMargin;
        this.positionInverseDirection=positionInverseDirection;
        this.positionSpacing=positionSpacing;
        this.staggeredValue=staggeredValue;
        this.treeBunch=treeBunch;
        stripers=new ArrayList<BeltevoStriper>();
        this.random=random;
        check();
    }

    /**
     * Fills every field from a string produced by encode; decode also takes the random generator
     * from the model and validates the result.
     */
    public BeltevoSimpleBorderer(BeltevoModel model, String encodedString) throws Exception {
        this.model=model;
        decode(encodedString);
    }

    /**
     * The expected layout shown in decode's error message; it embeds the format of a fresh
     * BeltevoTreeBunch, whatever tree bunch this borderer holds.
     */
    public String getFormat() {
        BeltevoTreeBunch treeBunch=new BeltevoTreeBunch();
        return
            "BeltevoSimpleBorderer" +
            "([segId1,segId2...]," +
            "borderStartToHedge_m," +
            "hedgeMaxLength," +
            "hedgeLength_m," +
            "positionStartMargin_m," +
            "positionEndMargin_m," +
            "positionInverseDirection," +
            "positionSpacing_m," +
            "staggeredValue_m," +
            treeBunch.getFormat() +
            ")";
    }

    /**
     * Sample values: segment 1, hedge starting at the segment start and spanning it fully, 2 m
     * margins at each end, spacing pattern "10". While hedgeMaxLength is true the 30 m hedgeLength
     * only satisfies check, because execute replaces it with the segment length. The tree bunch
     * prototype comes from the current bunch when there is one, else from a default
     * BeltevoTreeBunch.
     */
    public BeltevoSimpleBorderer getPrototype(BeltevoModel model) throws Exception {
        List<Integer> segmentIds=new ArrayList<Integer>(Arrays.asList(new Integer[] {1}));
        double borderStartToHedge=0;
        boolean hedgeMaxLength=true;
        double hedgeLength=30;
        double positionStartMargin=2;
        double positionEndMargin=2;
        boolean positionInverseDirection=false;
        DoublePattern positionSpacing=new DoublePattern("10");
        double staggeredValue=0;
        BeltevoTreeBunchInterface tb=null;
        if (treeBunch!=null) {
            tb=treeBunch.getPrototype(model);
        } else {
            tb=new BeltevoTreeBunch().getPrototype(model);
        }
        Random random=model.getRandom();
        return new BeltevoSimpleBorderer(model,
                                       segmentIds,
                                       borderStartToHedge,
                                       hedgeMaxLength,
                                       hedgeLength,
                                       positionStartMargin,
                                       positionEndMargin,
                                       positionInverseDirection,
                                       positionSpacing,
                                       staggeredValue,
                                       tb,
                                       random);
    }

    /**
     * Field order here must match the token order read in decode. Numbers go through nf1, and a
     * null segment list does not make encode throw: the exception message is written in place of
     * the list.
     */
    public String encode() {
        String segs="";
        try {
            // A space separator keeps commas out of the list, e.g. ids 1 and 3 give "[1 3]", so
            // decode can split the whole string on commas.
            segs=encodeIntList(segmentIds,"[","]"," ");
        } catch(Exception e) {
            segs=e.getMessage();
        }
        StringBuffer b=new StringBuffer();
        // The block exists only when there is at least one striper. Two stripers encoding S1 and
        // S2 give ", begin-of-stripers S1| S2 end-of-stripers", since the start tag carries its
        // own leading space and each striper is preceded by a space.
        if ((stripers!=null)&&(!stripers.isEmpty())) {
            b.append(",");
            b.append(striperStartTag);
            boolean first=true;
            for (BeltevoStriper stri:stripers) {
                if (!first) b.append(nextStriperSeparator);
                first=false;
                b.append(" ");
                b.append(stri.encode());
            }
            b.append(striperEndTag);
        }
        // The runtime class name is used so the prefix written here is the one decode checks for.
        String littleClassName=this.getClass().getSimpleName();
        return
            littleClassName + "(" +
            segs + "," +
            nf1.format(borderStartToHedge) + "," +
            hedgeMaxLength + "," +
            nf1.format(hedgeLength) + "," +
            nf1.format(positionStartMargin) + "," +
            nf1.format(positionEndMargin) + "," +
            positionInverseDirection + "," +
            positionSpacing.encode() + "," +
            nf1.format(staggeredValue) + "," +
            treeBunch.encode() + b +
            ")";
    }

    /**
     * The int list is assumed to be encoded like this: "[1 2 3]"
     */
    public BeltevoSimpleBorderer decode(String encodedString) throws Exception {
        // fieldName is updated before each field is read so that a failure can be reported against
        // the field being parsed.
        BeltevoParser parser=new BeltevoParser();
        String fieldName="";
        try {
            String littleClassName=this.getClass().getSimpleName();
            String expectedPrefix=littleClassName+"(";
            // A wrong prefix throws an exception with no message; the catch below reports it with
            // fieldName still empty.
            if (!encodedString.startsWith(expectedPrefix)) throw new Exception();
            // Preprocessing in order to hide the usage of the ',' in the striper field
            if (encodedString.contains(striperStartTag)) {
                int start=encodedString.indexOf(striperStartTag);
                int end=encodedString.indexOf(striperEndTag);
                StringBuffer b=new StringBuffer(encodedString);
                for (int i=start; i<end; i++) {
                    if (b.charAt(i)==',') {
                        b.setCharAt(i,striperSeparator);
                    }
                }
                encodedString=b.toString();
            }
            // Decode everything
            String s=encodedString.replace(expectedPrefix,"");
            s=s.substring(0,s.lastIndexOf(")"));
            s=s.trim();
            // Tokens are read strictly in encode's order; too few fields make nextToken throw,
            // which the catch reports under the current field. The tree bunch is read from one
            // token, so its encoding must hold no comma.
            StringTokenizer st=new StringTokenizer(s,",");
            fieldName="segmentIds";
            // The parser holds the field name, the raw token and an example form; the segment list
            // is decoded from its encoded string.
            parser=new BeltevoParser("segmentIds",
                                   st.nextToken(),
                                   "[1 2...]");
            segmentIds=decodeIntList(parser.getEncodedString(),"[","]"," ");
            fieldName="borderStartToHedge";
            borderStartToHedge=parser.parseDouble("borderStartToHedge",st.nextToken().trim());
            fieldName="hedgeMaxLength";
            hedgeMaxLength=parser.parseBoolean("hedgeMaxLength",st.nextToken().trim());
            fieldName="hedgeLength";
            hedgeLength=parser.parseDouble("hedgeLength",st.nextToken().trim());
            fieldName="positionStartMargin";
            positionStartMargin=parser.parseDouble("positionStartMargin",st.nextToken().trim());
            fieldName="positionEndMargin";
            positionEndMargin=parser.parseDouble("positionEndMargin",st.nextToken().trim());
            fieldName="positionInverseDirection";
            positionInverseDirection=parser.parseBoolean("positionInverseDirection",st.nextToken().trim());
            fieldName="positionSpacing";
            // Unlike the numeric fields, the spacing token is passed to DoublePattern without
            // trimming.
            positionSpacing=DoublePattern.decodeDoublePattern(st.nextToken());
            fieldName="staggeredValue";
            staggeredValue=parser.parseDouble("staggeredValue",st.nextToken().trim());
            fieldName="treeBunch";
            // A default tree bunch is built here only to supply an example encoding to the parser.
            BeltevoTreeBunch sel=new BeltevoTreeBunch().getPrototype(model);
            parser=new BeltevoParser("treeBunch",st.nextToken(),sel.encode());
            try {
                // The factory builds the tree bunch from its encoding; any exception it throws is
                // rethrown unchanged and reported as a treeBunch error.
                treeBunch=BeltevoTreeBunchFactory.getInstance(model,parser.getEncodedString());
            } catch(Exception e) {
                throw e;
            }
            // The list is rebuilt so that decoding into an existing object does not keep its
            // earlier stripers.
            stripers=new ArrayList<BeltevoStriper>();
            // Because the striper commas were masked, any token left after the tree bunch is the
            // whole striper block.
            if (st.hasMoreTokens()) {
                fieldName="striperStartTag";
                String token=st.nextToken();
                token=token.replace(striperStartTag,"");
                token=token.replace(striperEndTag,"");
                // Removes both tags, turns '&' back into commas, then splits on '|' into one
                // encoding per striper. Each piece keeps the leading space written by encode.
                token=token.replaceAll(""+striperSeparator,",");
                StringTokenizer st2=new StringTokenizer(token,nextStriperSeparator);
                // This prototype striper only supplies the example encoding passed to each parser.
                BeltevoDresser stri=new BeltevoSimpleStriper().getPrototype(model);
                while (st2.hasMoreTokens()) {
                    fieldName="striper";
                    parser=new BeltevoParser("striper",st2.nextToken(),stri.encode());
                    BeltevoDresser striper=BeltevoDresserFactory.getDresser(model,parser.getEncodedString());
                    // The cast requires the factory to return a striper; any other dresser throws
                    // ClassCastException, which the catch reports under "striper".
                    stripers.add((BeltevoStriper)striper);
                }
            }
            // The generator is never read from the text; it always comes from the model.
            random=model.getRandom();
            // Decoded values go through the same rules as the main constructor. A failure here is
            // reported under the last field name set in fieldName.
            check();
        } catch(Exception e) {
            // Every failure is logged and rethrown wrapped. The message quotes the string after
            // comma masking, so striper commas appear as '&'.
            Log.println(Log.ERROR,"BeltevoSimpleBorderer.decode()",
                        "Error in decode ()",e);
            throw new Exception("BeltevoSimpleBorderer: could not parse this encodedLine: "+encodedString+
                                ", error on "+fieldName+
                                ", expectedFormat: "+getFormat(), e);
        }
        return this;
    }

    /**
     * Encodes the prototype, decodes and re-encodes it twice, and prints the three strings so they
     * can be compared by eye; it compares nothing itself. Failures are logged and not rethrown.
     */
    public void checkPrototype(BeltevoModel model) throws Exception {
        try {
            BeltevoSimpleBorderer prototype=getPrototype(model);
            String s1=prototype.encode();
            BeltevoSimpleBorderer b2=new BeltevoSimpleBorderer(model,s1);
            String s2=b2.encode();
            BeltevoSimpleBorderer b3=new BeltevoSimpleBorderer(model,s2);
            String s3=b3.encode();
            System.out.println("[BeltevoSimpleBorderer] Checking prototype, encoding and decoding...");
            System.out.println("[BeltevoSimpleBorderer] prototype: "+s1);
            System.out.println("[BeltevoSimpleBorderer]        s2: "+s2);
            System.out.println("[BeltevoSimpleBorderer]        s3: "+s3);
        } catch(Exception e) {
            Log.println(Log.ERROR,"BeltevoSimpleBorderer.checkPrototype()",
                        "Error in prototype",e);
        }
    }

    /**
     * For [4, 7] with "[", "]" and " " this gives "[4 7]"; an empty list gives "[]"; a null list
     * throws.
     */
    private String encodeIntList(List<Integer> list,String openingBracket,String closingBracket,String separator) throws Exception {
        if (list==null) throw new Exception("BeltevoSimpleBorderer, encodeIntList(): list is null");
        StringBuffer b=new StringBuffer(openingBracket);
        if (!list.isEmpty()) {
            for (int k=0; k<list.size(); k++) {
                b.append(""+list.get(k));
                if (k<list.size()-1) b.append(separator);
            }
        }
        b.append(closingBracket);
        return ""+b;
    }

    /**
     * Reverses encodeIntList: "[4 7]" gives [4, 7] and "[]" gives an empty list. The separator
     * serves as a tokenizer delimiter set, so repeated spaces are skipped, and a non-integer token
     * throws with that token named.
     */
    private List<Integer> decodeIntList(String str,String openingBracket,String closingBracket,String separator) throws Exception {
        str=str.trim();
        if (!(str.startsWith(openingBracket) && str.endsWith(closingBracket)))
            throw new Exception("BeltevoSimpleBorderer, decodeIntList()"+
                                ": the given encoded integer list should be between "+
                                openingBracket+" and "+closingBracket);
        str=str.replace(openingBracket,"");
        str=str.replace(closingBracket,"");
        str=str.trim();
        List<Integer> list=new ArrayList<Integer>();
        StringTokenizer st=new StringTokenizer(str,separator);
        while(st.hasMoreTokens()) {
            String token=st.nextToken();
            try {
                int i=Integer.parseInt(token);
                list.add(i);
            } catch (Exception e) {
                throw new Exception("BeltevoSimpleBorderer, decodeIntList()"+
                                    ": could not turn this token into an int: "+token);
            }
        }
        return list;
    }

    /**
     * Validation shared by the full constructor and decode. An empty segment list passes (only
     * null fails), a zero start offset passes, and hedgeLength must be above zero even when
     * hedgeMaxLength is set. A staggered value of 0 means staggering is off. The spacing pattern
     * is not checked here.
     */
    private void check() throws Exception {
        if (treeBunch==null) throw new Exception(Tools.message(this,
                                                               Translator.swap("beltevo.wrongParameter")+
                                                               " treeBunch: "+treeBunch));
        if (segmentIds==null) throw new Exception(Tools.message(this,
                                                                Translator.swap("beltevo.wrongValue")+
                                                                ": segmentIds: "+
                                                                segmentIds));
        if (borderStartToHedge<0) throw new Exception(Tools.message(this,
                                                                    Translator.swap("beltevo.wrongValue")+
                                                                    ": borderStartToHedge: "+
                                                                    borderStartToHedge+
                                                                    "must be positive (m)"));
        if (hedgeLength<=0) throw new Exception(Tools.message(this,
                                                              Translator.swap("beltevo.wrongValue")+
                                                              ": hedgeLength: "+
                                                              hedgeLength+
                                                              "must be positive (m)"));
        if (positionStartMargin<0) throw new Exception(Tools.message(this,
                                                                     Translator.swap("beltevo.wrongValue")+
                                                                     ": positionStartMargin: "+
                                                                     positionStartMargin+
                                                                     "must be positive (m)"));
        if (positionEndMargin<0) throw new Exception(Tools.message(this,
                                                                   Translator.swap("beltevo.wrongValue")+
                                                                   ": positionEndMargin: "+
                                                                   positionEndMargin+
                                                                   "must be positive (m)"));
        if (staggeredValue<0) throw new Exception(Tools.message(this,
                                                                Translator.swap("beltevo.wrongValue")+
                                                                ": staggeredValue: "+
                                                                staggeredValue+
                                                                "must be positive or 0 is unused (m)"));
    }

    /**
     * The translated class name, followed in parentheses by the tree bunch name when one is set.
     */
    public String getName() {
        String s=Translator.swap("BeltevoSimpleBorderer");
        if (treeBunch!=null) s+=" ("+treeBunch.getName()+")";
        return s;
    }

    public String getDescription() {
        String s=Translator.swap("BeltevoSimpleBorderer.description");
        if (treeBunch!=null) s+=" ("+treeBunch.getDescription()+")";
        return s;
    }

    /**
     * Segment length minus the start offset: a 50 m segment with a 5 m offset gives 45 m. An
     * offset at or beyond the segment length gives zero or less.
     */
    public double getMaxLength(Segment2d segment,double borderStartToHedge) {
        return segment.length()-borderStartToHedge;
    }

    /**
     * Segments are processed in list order, so an empty list does nothing. A failing segment stops
     * the loop, and lines and trees added for earlier segments stay on the parcel.
     */
    public void execute(BeltevoParcel parcel) throws Exception {
        for (int segmentId:segmentIds) {
            execute(parcel,segmentId);
        }
    }
    
    /**
     * Segment ids are keys of the map from the parcel polygon, the same ids the config panel
     * selects.
     */
    private void execute(BeltevoParcel parcel,int segmentId) throws Exception {
        Polygon2d poly2d=new Polygon2d(parcel.getPolygon());
        Segment2d borderSegment=poly2d.getSegment2dMap().get(segmentId);
        if (borderSegment==null) throw new Exception("BeltevoSimpleBorderer, error, "+
                                                     "could not find segment with id: "+segmentId+" "+
                                                     "in polygon of parcel: "+parcel.getId()
                                                     );
        // This overwrites the stored hedgeLength field, so after execute an encode writes the
        // length computed for the last segment processed.
        if (hedgeMaxLength) hedgeLength=getMaxLength(borderSegment,borderStartToHedge);
        // The portion on the border segment
        Vertex2d v1a=borderSegment.getA();
        // A zero offset uses vertex A as it is; otherwise getVertexOnSegment gives the start
        // point. With offset 5 and length 20, the line runs between the points at 5 and 25 along
        // the segment.
        if (borderStartToHedge!=0) {
            v1a=borderSegment.getVertexOnSegment(borderStartToHedge);
        }
        Vertex2d v2a=borderSegment.getVertexOnSegment(borderStartToHedge+hedgeLength);
        // The line
        Vertex3d v1b=Vertex3d.convert(v1a);
        Vertex3d v2b=Vertex3d.convert(v2a);
        List<Vertex3d> list=Vertex3d.toListOfVertex3d(new Vertex3d[] {v1b,v2b});
        // The label "-" is the line label handed to the positioner below.
        String lineLabel="-";
        BeltevoLine line=new BeltevoLine(parcel,list,lineLabel);
        line.setInnerLine(false);
        line.setName("Border hedge of parcel "+parcel.getId());
        line.setColor(Color.GRAY);
        // The line is added to the parcel before positions, trees and strips are placed along it.
        parcel.addLine(line);
        // Positioner
        double positionAlea=0;
        String positionLabel="-";
        boolean resetLine=false;
        BeltevoStandardPositioner pos=new BeltevoStandardPositioner(lineLabel,
                                                                positionStartMargin,
                                                                positionEndMargin,
                                                                positionInverseDirection,
                                                                positionSpacing,
                                                                resetLine,
                                                                positionAlea,
                                                                new SimpleLabelDispenser(positionLabel),
                                                                random);
        // The staggered value goes to the positioner, and the planter switches to staggered mode
        // only when that value is nonzero, so both steps follow the same setting.
        pos.setStaggeredValue(staggeredValue);
        pos.execute(parcel,line);
        // Trees
        BeltevoMonospecificRegularPlanter planter=new BeltevoMonospecificRegularPlanter(model,
                                                                                    positionLabel,
                                                                                    treeBunch,
                                                                                    model.getTreeIdDispenser(),
                                                                                    model.getRandom());
        if (staggeredValue!=0) planter.setStagerredMode(true);
        planter.execute(parcel.getScene(),parcel,line);
        // Strips along lines
        List<BeltevoLine> lines=new ArrayList<BeltevoLine>();
        lines.add(line);
        for (BeltevoStriper striper:stripers) {
            striper.execute(parcel.getScene(),parcel,lines);
        }
    }

    /**
     * Returns the field itself, so changes made by the caller affect later encode and execute
     * calls.
     */
    public List<BeltevoStriper> getStripers() {
        return stripers;
    }

    ///////////////////
    // PRESENTATION //
    //////////////////

    public BeltevoDresserConfigPanel getConfigPanel(BeltevoParcelScenarioEditor scenarioEditor,
                                                  BeltevoConfigPanelListener configPanelListener) {
        // Each call creates a new panel that edits this borderer's fields directly.
        return new ConfigPanel(scenarioEditor,configPanelListener,this);
    }

    /**
     * Swing editor for a borderer's fields. It also listens to its striper sub-panels so it can
     * react when one changes or is removed.
     */
    protected static class ConfigPanel extends BeltevoDresserConfigPanel implements Listener {

        private JButton selectSegments;
        private JButton selectedParcelEdge;
        private JTextField borderPreview;

        private JTextField borderStartToHedge;
        private JCheckBox hedgeMaxLength;
        private JTextField hedgeLength;

        private JTextField positionStartMargin;
        private JTextField positionEndMargin;
        private JCheckBox positionInverseDirection;
        private JTextField positionSpacing;
        private JTextField staggeredValue;
        private JPanel treeBunchConfigPanel;

        /**
         * Created once in getDresserUI, one per striper, and kept across layout rebuilds so edits
         * in the sub-panels survive.
         */
        private List<BeltevoDresserConfigPanel> striperPanels;

        private JButton addStrips;
        private JButton help;

        public ConfigPanel(BeltevoParcelScenarioEditor scenarioEditor,
                           BeltevoConfigPanelListener configPanelListener,
                           BeltevoDresser dresser) {
            super(scenarioEditor,configPanelListener,dresser);
        }

        /**
         * Copies each widget value into the borderer in screen order; the first invalid value
         * throws, and fields read before it keep their new values. segmentIds and treeBunch are
         * not set here.
         */
        public void updateAllFields() throws Exception {
            // Use the <borderer> dresser instead of this to get new field values
            BeltevoSimpleBorderer dr=(BeltevoSimpleBorderer)dresser;
            try {
                dr.borderStartToHedge=DoubleChecker.getPositiveValue(borderStartToHedge,
                                                                     Translator.swap("BeltevoSimpleBorderer.borderStartToHedgeExpectedValueMessage"));
                dr.hedgeMaxLength=hedgeMaxLength.isSelected();
                // Strictly positive even when the max-length box is ticked, which matches the rule
                // in check.
                dr.hedgeLength=DoubleChecker.getStrictlyPositiveValue(hedgeLength,
                                                                      Translator.swap("BeltevoSimpleBorderer.hedgeLengthExpectedValueMessage"));
                dr.positionStartMargin=DoubleChecker.getPositiveValue(positionStartMargin,
                                                                      Translator.swap("BeltevoSimpleBorderer.positionStartMarginExpectedValueMessage"));
                dr.positionEndMargin=DoubleChecker.getPositiveValue(positionEndMargin,
                                                                    Translator.swap("BeltevoSimpleBorderer.positionEndMarginExpectedValueMessage"));
                dr.positionInverseDirection=positionInverseDirection.isSelected();
                // An unreadable pattern marks the widget, shows a message and rethrows, so the
                // fields after it are not read.
                try {
                    String encodedString=positionSpacing.getText().trim();
                    dr.positionSpacing=new DoublePattern(encodedString);
                    TextFieldChecker.cleanWidget(positionSpacing);
                } catch(Exception e) {
                    TextFieldChecker.dirtyWidget(positionSpacing);
                    MessageDialog.print(this,
                                        Translator.swap("BeltevoSimpleBorderer.positionSpacingExpectedValueMessage"),e);
                    throw e;
                }
                dr.staggeredValue=DoubleChecker.getPositiveValue(staggeredValue,
                                                                 Translator.swap("BeltevoSimpleBorderer.staggeredValueExpectedValueMessage"));
                // The striper list is replaced with one built from the panels in their current
                // order; panels whose dresser is not a striper are skipped.
                dr.stripers=new ArrayList<BeltevoStriper>();
                for (BeltevoDresserConfigPanel cp:striperPanels) {
                    cp.updateAllFields();
                    if (cp.getDresser() instanceof BeltevoStriper) {
                        dr.stripers.add((BeltevoStriper)cp.getDresser());
                    }
                }
            } catch(Exception e) { throw e; }
        }

        /**
         * Builds every widget from the borderer's current values and lays them out; the striper
         * sub-panels are only created on the first call.
         */
        protected JPanel getDresserUI() {
            BeltevoSimpleBorderer dr=(BeltevoSimpleBorderer)dresser;

            if (striperPanels==null) {
                striperPanels=new ArrayList<>();
                for (BeltevoStriper striper:dr.stripers) {
                    // Form the panel, heard by the borderer as an added one
                    BeltevoDresserConfigPanel cp=striper.getConfigPanel(scenarioEditor,configPanelListener);
                    // Lets the sub-panel report changes and removal to this panel through
                    // somethingHappened.
                    cp.addListener(this);
                    striperPanels.add(cp);
                }
            }

            selectSegments=new JButton(Translator.swap("BeltevoSimpleBorderer.selectSegments"));
            selectSegments.addActionListener(this);

            selectedParcelEdge=new JButton(Translator.swap("BeltevoSimpleBorderer.selectedParcelEdge"));
            selectedParcelEdge.addActionListener(this);

            borderPreview=new JTextField();
            borderPreview.setEditable(false);

            borderStartToHedge = new JTextField();
            borderStartToHedge.addActionListener(this);
            borderStartToHedge.setText(""+dr.borderStartToHedge);

            hedgeMaxLength = new JCheckBox(Translator.swap("BeltevoSimpleBorderer.hedgeMaxLength"));
            hedgeMaxLength.setSelected(dr.hedgeMaxLength);
            hedgeMaxLength.addActionListener(this);

            hedgeLength = new JTextField();
            hedgeLength.addActionListener(this);
            NumberFormat nf=DefaultNumberFormat.getInstance(1);
            // The hedge length is shown with one decimal, while the other numbers are shown as
            // plain string conversions.
            hedgeLength.setText(""+nf.format(dr.hedgeLength));

            positionStartMargin = new JTextField();
            positionStartMargin.addActionListener(this);
            positionStartMargin.setText(""+dr.positionStartMargin);

            positionEndMargin = new JTextField();
            positionEndMargin.addActionListener(this);
            positionEndMargin.setText(""+dr.positionEndMargin);

            positionInverseDirection = new JCheckBox(Translator.swap("BeltevoSimpleBorderer.positionInverseDirection"));
            positionInverseDirection.addActionListener(this);
            positionInverseDirection.setSelected(dr.positionInverseDirection);

            positionSpacing=new JTextField();
            positionSpacing.addActionListener(this);
            positionSpacing.setText(dr.positionSpacing.getPattern());

            staggeredValue=new JTextField();
            staggeredValue.addActionListener(this);
            staggeredValue.setText(""+dr.staggeredValue);

            // The tree bunch panel is given only the outer listener, not this panel.
            treeBunchConfigPanel=dr.treeBunch.getConfigPanel(configPanelListener);

            addStrips=new JButton(Translator.swap("BeltevoSimpleBorderer.addStrips"));
            addStrips.addActionListener(this);

            return updatePanelList();
        }

        private void updateBorderPreview() {
            BeltevoSimpleBorderer dr=(BeltevoSimpleBorderer)dresser;
            // With no segment list set, the preview asks the user to pick a border in the 3D view.
            if (dr.segmentIds==null) {
                borderPreview.setText(Translator.swap(
                                          "BeltevoSimpleBorderer.pleaseSelectABorderOfTheParcelInThe3DView"));
            } else {
                borderPreview.setText(getUserOverview(dr.segmentIds));
            }
        }

        /**
         * Ids [1, 3] give the translated label, " : 1 3 " and a trailing space.
         */
        private String getUserOverview(List<Integer> segmentIds) {
            StringBuffer sb=new StringBuffer(Translator.swap(
                                                 "BeltevoSimpleBorderer.borderSegments")+" : ");
            for (int segId:segmentIds) {
                sb.append(segId);
                sb.append(" ");
            }
            return sb.toString();
        }

        /**
         * Clears this panel's children and lays out the existing widgets again without recreating
         * them, so typed text survives a rebuild.
         */
        private JPanel updatePanelList() {
            removeAll();

            ColumnPanel content=new ColumnPanel(0,0);

            LinePanel l0=new LinePanel(Translator.swap("BeltevoSimpleBorderer.position"));
            l0.add(selectSegments);
            l0.add(selectedParcelEdge);
            l0.add(borderPreview);
            l0.addStrut0();
            content.add(l0);

            ColumnPanel c2=new ColumnPanel(Translator.swap("BeltevoSimpleBorderer.line"));
            LinePanel l1=new LinePanel();
            l1.add(new JLabel(Translator.swap("BeltevoSimpleBorderer.borderStartToHedge")+" : "));
            l1.add(borderStartToHedge);
            l1.addStrut0();
            c2.add(l1);
            LinePanel l2=new LinePanel();
            l2.add(new JLabel(Translator.swap("BeltevoSimpleBorderer.hedgeLength")+" : "));
            l2.add(hedgeMaxLength);
            l2.add(hedgeLength);
            l2.addStrut0();
            c2.add(l2);
            c2.addStrut0();
            content.add(c2);

            ColumnPanel c4=new ColumnPanel(Translator.swap("BeltevoSimpleBorderer.trees"));
            LinePanel l3=new LinePanel();
            l3.add(new JLabel(Translator.swap("BeltevoSimpleBorderer.positionStartMargin")+" : "));
            l3.add(positionStartMargin);
            l3.add(new JLabel(Translator.swap("BeltevoSimpleBorderer.positionEndMargin")+" : "));
            l3.add(positionEndMargin);
            l3.add(positionInverseDirection);
            l3.add(new JLabel(Translator.swap("BeltevoSimpleBorderer.positionSpacing")+" : "));
            l3.add(positionSpacing);
            l3.add(new JLabel(Translator.swap("BeltevoSimpleBorderer.staggeredValue")+" : "));
            l3.add(staggeredValue);
            l3.addStrut0();
            c4.add(l3);
            c4.addStrut0();
            c4.add(treeBunchConfigPanel);
            content.add(c4);

            ColumnPanel c5=new ColumnPanel(Translator.swap("BeltevoSimpleBorderer.strips"));
            BeltevoSimpleBorderer dr=(BeltevoSimpleBorderer)dresser;
            for (BeltevoDresserConfigPanel cp:striperPanels) {
                c5.add(cp);
            }
            c5.add(LinePanel.addWithGlue(addStrips));
            c5.addStrut0();
            content.add(c5);

            // The preview is refreshed on each rebuild so it shows the current segment ids.
            updateBorderPreview();

            LinePanel aux=new LinePanel();
            aux.add(content);

            // Now the actions
            ColumnPanel actions=new ColumnPanel();

            // Help button
            ImageIcon helpIcon16=IconLoader.getIcon("information-16.png");
            help=new JButton(helpIcon16);
            help.setToolTipText(Translator.swap("Shared.help"));
            help.setBorder(null);
            help.addActionListener(this);
            actions.add(help);
            actions.addGlue();

            // Final overview
            aux.add(actions);

            return aux;
        }

        /**
         * Help returns early, skipping the superclass. Every other event then syncs the hedge
         * length field's enabled state with the checkbox before the superclass handles it.
         */
        public void actionPerformed(ActionEvent e) {
            BeltevoSimpleBorderer dr=(BeltevoSimpleBorderer)dresser;
            if (e.getSource().equals(help)) {
                BeltevoHelpDialog.print(this,
                                      Translator.swap("BeltevoSimpleBorderer.help"));
                return;
            }
            // The selector works on a copy of the ids; only a validated dialog replaces the
            // borderer's list, which is cleared and refilled in place.
            if (e.getSource().equals(selectSegments)) {
                try {
                    BeltevoParcel parcel=scenarioEditor.getScenario().getParcel();
                    BeltevoParcelSegmentSelector sel=new BeltevoParcelSegmentSelector(this,
                                                                                  parcel,
                                                                                  new ArrayList<Integer>(dr.segmentIds));
                    if (sel.isValidDialog()) {
                        dr.segmentIds.clear();
                        dr.segmentIds.addAll(sel.getSelectedSegmentIds());
                        updateBorderPreview();
                    }
                } catch(Exception ex) {
                    Log.println(Log.ERROR,"BeltevoSimpleBorderer.ConfigPanel.actionPerformed()",
                                "Error in segment selector",ex);
                    MessageDialog.print(this,
                                        Translator.swap("BeltevoSimpleBorderer.couldNotOpenSegmentSelectorSeeLog"),ex);
                }
            } else if (e.getSource().equals(selectedParcelEdge)) {
                // Exactly one BeltevoSketchEdge must be selected in the 3D scene, and other
                // selected items are ignored; no edge or several edges show a message and change
                // nothing.
                SceneModel sceneModel=scenarioEditor.getPlanEditor().getSceneEditor().getSceneModel();
                Collection<Item> selectedItems=sceneModel.getSelection();
                BeltevoSketchEdge edgeItem=null;
                for (Item i:selectedItems) {
                    if (! (i instanceof BeltevoSketchEdge) ) continue;
                    if (edgeItem!=null) {
                        MessageDialog.print(this,
                                            Translator.swap("beltevo.aSingleParcelEdgeIsExpectedInSelection"));
                        return;
                    }
                    edgeItem=(BeltevoSketchEdge)i;
                }
                if (edgeItem==null) {
                    MessageDialog.print(this,Translator.swap("beltevo.aSingleParcelEdgeIsExpectedInSelection"));
                    return;
                }
                try {
                    // The single segment id of the chosen edge replaces the whole list.
                    int segId=edgeItem.getSegment2d().getId();
                    dr.segmentIds.clear();
                    dr.segmentIds.add(segId);
                } catch(Exception ex) {
                    Log.println(Log.ERROR,"BeltevoSimpleBorderer.ConfigPanel.actionPerformed()",
                                "Error in user selected segment finding",ex);
                    MessageDialog.print(this,
                                        Translator.swap("BeltevoSimpleBorderer.anErrorOccurredSeeLog"),ex);
                    return;
                }
                updateBorderPreview();
            } else if (e.getSource().equals(hedgeLength)) {
                // Pressing Enter in the length field unticks the max-length box so the typed
                // length is used.
                hedgeMaxLength.setSelected(false);
            } else if (e.getSource().equals(addStrips)) {
                // The user picks a striper type; its new panel is appended and listened to, and
                // the layout is rebuilt. The borderer's striper list only changes on the next
                // updateAllFields.
                BeltevoDresserCreator dc=
                    new BeltevoDresserCreator(scenarioEditor,
                                            scenarioEditor.getScenario().getModel(),
                                            Translator.swap("BeltevoParcelScenarioEditor.addStrips"),
                                            BeltevoDresserFactory.getAvailableStripers());
                if (dc.isValidDialog()) {
                    BeltevoDresser dresser=dc.getSelectedDresser();
                    BeltevoStriper striper=(BeltevoStriper)dresser;
                    BeltevoDresserConfigPanel cp=striper.getConfigPanel(scenarioEditor,configPanelListener);
                    cp.addListener(this);
                    striperPanels.add(cp);
                    updatePanelList();
                }
            }
            hedgeLength.setEnabled(!hedgeMaxLength.isSelected());
            super.actionPerformed(e);
        }

        /**
         * Called by striper sub-panels. A removal event drops that panel first; then all fields
         * are pushed into the borderer, and an invalid value ends the call without rebuilding the
         * layout or asking for a repaint.
         */
        public void somethingHappened(ListenedTo l, Object param) {
            if (param!=null) {
                if (param instanceof BeltevoRemovedConfigPanel) {
                    BeltevoRemovedConfigPanel p=(BeltevoRemovedConfigPanel)param;
                    BeltevoDresserConfigPanel cp=p.getPanel();
                    striperPanels.remove(cp);
                }
            }
            try { updateAllFields(); } catch(Exception ex) { return; }
            updatePanelList();
            // Asks the listeners to repaint the 3D view after a change.
            tellSomethingHappened("PANEL3D_REPAINT_REQUEST");
        }
    }

    /////////////////////
    // Private members //
    /////////////////////

    private BeltevoModel model;
    /**
     * Keys into the segment map of the parcel polygon; the config panel clears and refills this
     * list in place.
     */
    private List<Integer> segmentIds;
    /**
     * Distance in metres from the start of the segment to where the hedge begins.
     */
    private double borderStartToHedge;
    private boolean hedgeMaxLength;
    /**
     * Replaced by the computed segment length at each execute while hedgeMaxLength is true.
     */
    private double hedgeLength;
    private double positionStartMargin;

    private double positionEndMargin;
    private boolean positionInverseDirection;
    private DoublePattern positionSpacing;
    /**
     * Zero turns staggered planting off; any positive value turns it on.
     */
    private double staggeredValue;
    private BeltevoTreeBunchInterface treeBunch;


    /**
     * The tags and separators frame the striper block in encode and decode. The '|' and '&'
     * characters must never occur inside a striper encoding, or decode would split it in the wrong
     * place or turn the character into a comma.
     */
    private String striperStartTag=" begin-of-stripers";
    private String nextStriperSeparator="|";
    private String striperEndTag=" end-of-stripers";
    private char striperSeparator='&';
    private List<BeltevoStriper> stripers;
    /**
     * Given to the positioner; the planter is given model.getRandom() instead.
     */
    private Random random;
}
