/*
 * Models a group of trees that already exist at the start, giving each a random starting diameter
 * and height and its yearly growth. A main diameter growth slope is drawn from a normal law. The
 * log of the diameter at a first measuring age is a quadratic in that slope plus normal noise, and
 * the pair is redrawn until the average slope up to that age is no larger than the main slope.
 * Diameter then grows linearly, at the initial slope up to the measuring age and at the main slope
 * after it, and height comes from girth and is clamped between 1.3 m and the species maximum.
 * getInitialDbh_cm stores both drawn slopes in fields that getGrowingTimeDbh_cm reads, so it must
 * run on this instance before growth. The parameters round-trip through a colon-separated text
 * form via encode and decode, and check validates them after construction and after decoding.
 */
package beltevo.model.tree;

import beltevo.model.BeltevoModel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.util.BeltevoParser;
import beltevo.model.util.Tools;

import java.io.Serializable;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JPanel;

import jeeb.lib.util.Log;
import jeeb.lib.util.Namable;
import jeeb.lib.util.Translator;

/**
 * An instance also acts as a factory through getPrototype and as a parser through decode, which
 * fills this object in place and returns it.
 */
public class BeltevoPreExistingTreeBunchOpt2  implements BeltevoTreeBunchInterface, Serializable, Namable {
    protected BeltevoModel model;
    protected BeltevoTreeSpecies species;
    protected String userVariety;    
    protected String userVarietyType;    
    protected String nursery;
    protected int age; 
    /**
     * Age in years of the first diameter measure; the diameter rises linearly from zero at age 0
     * to the value drawn for this age.
     */
    protected int opt2_measure1Age;
    /**
     * alpha, beta and gamma are the constant, linear and quadratic coefficients of
     * ln(first-measure diameter in mm) as a function of the main slope.
     */
    protected double opt2_alpha;
    protected double opt2_beta;
    protected double opt2_gamma; 
    /**
     * Mean and standard deviation, in mm per year, of the normal draw of the main slope.
     */
    protected double opt2_slopeMean_mmYear; 
    protected double opt2_slopeSigma_mmYear; 
    /**
     * Standard deviation of the noise term added on the log scale of the first-measure diameter.
     */
    protected double opt2_slopeResidualSigma;
    
    /**
     * Drawn state: the average slope from age 0 to measure1Age. Neither this nor the main slope is
     * written by encode or passed on by getCopy.
     */
    protected double opt2_initialSlope_mmYear;
    protected double opt2_mainSlope_mmYear;
    
    /**
     * Leaves every field at its default and runs no check; checkPrototype uses it only to reach
     * getPrototype.
     */
    public BeltevoPreExistingTreeBunchOpt2 () {}
    
    /**
     * Runs check, which throws on the first value out of range; both drawn slopes stay 0 until
     * getInitialDbh_cm runs.
     */
    public BeltevoPreExistingTreeBunchOpt2(BeltevoModel model, BeltevoTreeSpecies species, String userVariety, String varietyType, 
            String nursery, int age,
            int opt2_measure1Age, double opt2_alpha, double opt2_beta, double opt2_gamma,
            double opt2_slopeMean_mmYear, double opt2_slopeSigma_mmYear, double opt2_slopeResidualSigma ) throws Exception {
        this.model = model;
        this.species = species;
        this.userVariety = userVariety;        
        this.userVarietyType = varietyType;   
        this.nursery = nursery;   
        this.age = age;
        
        this.opt2_measure1Age  = opt2_measure1Age;
        this.opt2_alpha = opt2_alpha;
        this.opt2_beta = opt2_beta;
        this.opt2_gamma = opt2_gamma;
        this.opt2_slopeMean_mmYear = opt2_slopeMean_mmYear; 
        this.opt2_slopeSigma_mmYear = opt2_slopeSigma_mmYear; 
        this.opt2_slopeResidualSigma = opt2_slopeResidualSigma;
        
        check();
        
    }
    /**
     * The model must be set before decode, because the species is looked up through its settings.
     */
    public BeltevoPreExistingTreeBunchOpt2(BeltevoModel model, String encodedString) throws Exception  {
        this.model = model;
        decode(encodedString);
    }
    
    @Override
    public BeltevoTreeBunchInterface getCopy() throws Exception { 
        return new BeltevoPreExistingTreeBunchOpt2( model, species, userVariety, userVarietyType, nursery, age, 
                opt2_measure1Age, opt2_alpha, opt2_beta, opt2_gamma, opt2_slopeMean_mmYear, opt2_slopeSigma_mmYear, opt2_slopeResidualSigma);
    }
    
    public String getFormat() { 
        return "BeltevoPreExistingTreeBunchOpt2(speciesid:userVariety:userVarietyType:nursery:age:measure1Age:alpha:slopeMean_mmYear:slopeSigma_mmYear:slopeResidualSigma)";
    }
    
    @Override
    public BeltevoPreExistingTreeBunchOpt2 getPrototype(BeltevoModel model) throws Exception {
        BeltevoTreeSpecies species = model.getSettings().getSpeciesSpecimen();
        String userVariety = species.getVariety();
        String varietyType = species.getVarietyType();
        String nursery = "";
        int age = 4;
        
        int opt2_measure1Age = 5;
        double opt2_alpha = 3.543099;
        double opt2_beta = 0.034395;
        double opt2_gamma = 0;
        double opt2_slopeMean_mmYear = 9.642341014;
        double opt2_slopeSigma_mmYear = 1.643128664;
        double opt2_slopeResidualSigma =  0.09382;
        
        return new BeltevoPreExistingTreeBunchOpt2(model, species, userVariety, varietyType, nursery, age, 
                opt2_measure1Age, opt2_alpha, opt2_beta, opt2_gamma, opt2_slopeMean_mmYear, opt2_slopeSigma_mmYear, opt2_slopeResidualSigma);
    }
    
    @Override
    public String encode() { 
        // A blank text becomes "-" because StringTokenizer merges consecutive colons, so an empty
        // field would shift every later token.
        String var = (this.userVariety.trim().equals("") ? "-" : this.userVariety);
        String typ = (this.userVarietyType.trim().equals("") ? "-" : this.userVarietyType);
        String nur = (this.nursery.trim().equals("") ? "-" : this.nursery);
        // Spaces become underscores and decode turns them back, so a name that already holds an
        // underscore is read back with a space.
        var = var.replaceAll(" ", "_");
        typ = typ.replaceAll(" ", "_");
        nur = nur.replaceAll(" ", "_");
         String optionalPart="";
        // Numbers follow in exactly the order decode reads them: measure1Age, alpha, beta, gamma,
        // slope mean, slope sigma, residual sigma.
        optionalPart =  
        ":"+opt2_measure1Age+
        ":"+opt2_alpha+
        ":"+opt2_beta+
        ":"+opt2_gamma+
        ":"+opt2_slopeMean_mmYear+
        ":"+opt2_slopeSigma_mmYear+
        ":"+opt2_slopeResidualSigma; 
         // The species is written by id and resolved against the model when decoded.
         return "BeltevoPreExistingTreeBunchOpt2(" + species.getId() + ":"+var+":"+typ+":"+nur+":"+age+
                 optionalPart+
                 ")";
     }
    
    @Override
    public BeltevoPreExistingTreeBunchOpt2 decode(String encodedString) throws Exception { 
        String fieldName="";
        try { 
            // Everything after the last closing parenthesis is dropped; without one, substring
            // throws and the catch below reports the line.
            String s = encodedString.replace("BeltevoPreExistingTreeBunchOpt2(", ""); 
            s = s.substring(0, s.lastIndexOf(")"));
            s=s.trim();
            StringTokenizer st = new StringTokenizer(s,":");
            
            fieldName = "speciesId";
            int speciesId = Integer.parseInt(st.nextToken().trim());
            // If this lookup yields null, the check at the end rejects the line.
            species = model.getSettings().getTreeSpecies(speciesId );
            
            fieldName = "userVariety";
            userVariety = st.nextToken().trim(); 
            if (userVariety.equals("-")) userVariety="";
            
            fieldName = "userVarietyType";
            userVarietyType = st.nextToken().trim(); 
            if (userVarietyType.equals("-")) userVarietyType="";
            
            fieldName = "nursery";
            nursery = st.nextToken().trim(); 
            if (nursery.equals("-")) nursery="";
            
            // Underscores are restored after the "-" test, so "-" stays the marker for an empty
            // value.
            userVariety = userVariety.replaceAll("_", " ");
            userVarietyType = userVarietyType.replaceAll("_", " ");
            nursery = nursery.replaceAll("_", " ");
            
            BeltevoParser parser = new BeltevoParser();
            fieldName = "age";
            // Tokens are consumed in fixed order; a missing one throws NoSuchElementException,
            // caught below, and extra tokens are ignored.
            age = parser.parseInt("age", st.nextToken().trim()); 
            
            fieldName = "opt2_measure1Age";
            opt2_measure1Age =  parser.parseInt("opt2_measure1Age", st.nextToken().trim()); 
            fieldName = "opt2_alpha";
            opt2_alpha =  parser.parseDouble("opt2_alpha", st.nextToken().trim()); 
            fieldName = "opt2_beta";
            opt2_beta =  parser.parseDouble("opt2_beta", st.nextToken().trim()); 
            fieldName = "opt2_gamma";
            opt2_gamma =  parser.parseDouble("opt2_gamma", st.nextToken().trim()); 
            fieldName = "opt2_slopeMean_mmYear";
            opt2_slopeMean_mmYear =  parser.parseDouble("opt2_slopeMean_mmYear", st.nextToken().trim()); 
            fieldName = "opt2_slopeSigma_mmYear";
            opt2_slopeSigma_mmYear =  parser.parseDouble("opt2_slopeSigma_mmYear", st.nextToken().trim()); 
            fieldName = "opt2_slopeResidualSigma";
            opt2_slopeResidualSigma =  parser.parseDouble("opt2_slopeResidualSigma", st.nextToken().trim()); 
            
            // Validation runs only once every field is read, so a decoded object obeys the same
            // ranges as a constructed one.
            check();
            return this;  
          } catch ( Exception e ) {
              // Any failure is logged and rethrown with the whole input and the expected format.
              // Fields read before the failure stay set on this object.
              Log.println(Log.ERROR, "BeltevoPreExistingTreeBunchOpt2.decode()",   
                      "Error in decode ()", e);
              throw new Exception ("BeltevoPreExistingTreeBunchOpt2: could not parse this encodedLine: "+encodedString+" expectedFormat: "+getFormat(), e);
         }
    }
    
    /**
     * Encodes the prototype, then decodes and re-encodes twice and prints the three strings so
     * they can be compared by eye; errors are logged, not thrown.
     */
    public void checkPrototype(BeltevoModel model) throws Exception {  
        try {  
            BeltevoPreExistingTreeBunchOpt2 prototype = new BeltevoPreExistingTreeBunchOpt2().getPrototype(model);
            String s1 = prototype.encode();
            BeltevoPreExistingTreeBunchOpt2 b2 = new BeltevoPreExistingTreeBunchOpt2(model, s1);
            String s2 = b2.encode();
            BeltevoPreExistingTreeBunchOpt2 b3 = new BeltevoPreExistingTreeBunchOpt2(model, s2);
            String s3 = b3.encode();
            System.out.println("[BeltevoPreExistingTreeBunchOpt2] Checking prototype, encoding and decoding...");
            System.out.println("[BeltevoPreExistingTreeBunchOpt2] prototype: "+s1);
            System.out.println("[BeltevoPreExistingTreeBunchOpt2]        s2: "+s2);
            System.out.println("[BeltevoPreExistingTreeBunchOpt2]        s3: "+s3);
         } catch ( Exception e ) {
             Log.println(Log.ERROR, "BeltevoPreExistingTreeBunchOpt2.checkPrototype()",   
                     "Error in prototype", e);
         }
    }
    
    /**
     * Rules: species not null; age, measure1Age, alpha, slope mean and slope sigma strictly
     * positive; gamma and residual sigma zero or more. beta is not checked.
     */
    protected void check() throws Exception {   
        if (species == null)
            throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+": "+"species: "+species));
        if (age <= 0)
            throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+": "+"age: "+age+" must be positive"));
        if (opt2_measure1Age <= 0)
            throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+": "+"measure1Age: "+opt2_measure1Age+" must be positive"));
        if (opt2_alpha <= 0)
            throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+": "+"alpha: "+opt2_alpha+" must be positive"));
        if (opt2_gamma < 0)
            throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+": "+"gamma: "+opt2_gamma+" must be positive"));
        if (opt2_slopeMean_mmYear <= 0)
            throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+": "+"slopeMean_mmYear: "+opt2_slopeMean_mmYear+" must be positive"));
        if (opt2_slopeSigma_mmYear <= 0)
            throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+": "+"slopeSigma_mmYear: "+opt2_slopeSigma_mmYear+" must be positive"));
        if (opt2_slopeResidualSigma < 0)
            throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+": "+"slopeResidualSigma: "+opt2_slopeResidualSigma+" must be positive"));
    }
    
    @Override
    public double getInitialDbh_cm(BeltevoTreeSpecies species, int age, double height) {
        Random random = model.getRandom( );
        double dbh=0;
        double mesure1Dbh_cm=-1;
        double mesure1Dbh_mm=-1;
        opt2_mainSlope_mmYear = 0;
        // At most 999 draws are tried; if none is accepted, the values of the last draw are used
        // anyway.
        int security = 1000;
        int k=0;
        boolean mesure1Dbh_ok = false;
        // redraw until the slope up to the first measure does not exceed the main slope
        while (  (!mesure1Dbh_ok)  &&  (  ++k < security )   ){
            opt2_mainSlope_mmYear = random.nextGaussian() * opt2_slopeSigma_mmYear + opt2_slopeMean_mmYear;
               double epsilon = random.nextGaussian()*opt2_slopeResidualSigma;
               // Example with the prototype and both draws at zero: ln d = 3.543099 + 0.034395 ×
               // 9.642341 = 3.87475, so d = 48.17 mm, 4.817 cm.
               double lnMesure1Dbh_mm  =  opt2_alpha + opt2_beta * opt2_mainSlope_mmYear + opt2_gamma*opt2_mainSlope_mmYear*opt2_mainSlope_mmYear  + epsilon;
               mesure1Dbh_mm = Math.exp(lnMesure1Dbh_mm);
               mesure1Dbh_cm = mesure1Dbh_mm/10;
               // Average slope from zero at age 0 to the first measure. In the example 4.817 / 5 =
               // 0.963 cm, or 9.63 mm, per year, which is at most 9.64, so the draw is accepted.
               double opt2_initialSlope_cmYear = mesure1Dbh_cm/opt2_measure1Age;
               opt2_initialSlope_mmYear = opt2_initialSlope_cmYear*10;
            
            mesure1Dbh_ok = (  mesure1Dbh_cm>0 )
                              &&  (  
                                      opt2_initialSlope_mmYear  <=  opt2_mainSlope_mmYear 
                                     );
        }
        double dbh_cm = 0;
        // Up to the measuring age the diameter lies on the line from zero: age 4 gives 4.817 / 5 ×
        // 4 = 3.85 cm. After it, the main slope is added per extra year: age 7 gives 48.17 + 2 ×
        // 9.64 = 67.45 mm, 6.745 cm.
        if (age <= opt2_measure1Age) {
            dbh_cm =  mesure1Dbh_cm/opt2_measure1Age*age;
        } else {
            double dbh_mm =  mesure1Dbh_mm + (age-opt2_measure1Age) * opt2_mainSlope_mmYear;
            dbh_cm = dbh_mm/10;
        }
        return dbh_cm;
    }
   
    @Override
    public double getInitialHeight_m( ) {
        // Returns before any random draw and without the 1.3 m floor.
        if (age == 0)   return 0.8;
        Random random = this.model.getRandom();   
        double height_m=0;
        double dbh_cm = getInitialDbh_cm(species, age, height_m);
        double newGirth_mm = Tools.toGirth_mm(dbh_cm);  
        // Height in cm is 2.5 times girth in mm. The floor of 1.3 m is applied before the species
        // cap, so the cap wins if heightMax is below 1.3.
        double h_cm = 2.5 * newGirth_mm; 
        height_m = h_cm/100;
        height_m = Math.max(height_m, 1.3); 
        height_m = Math.min(height_m, species.heightMax); 
        return height_m ;
    }

    @Override
    public void growingTimeInitialisation(BeltevoTree tree, Random random) { 
        tree.setAgeAtPlantationTime(0);
        tree.setHeightAtPlantationTime(0);
        tree.setNumberOfYearsSincePlantation(age);
        double dbh_cm = tree.getDbh();
        double dbh_mm = dbh_cm*10;
        double girth_mm = dbh_mm*Math.PI;
    }
    @Override
    public double getGrowingTimeDbh_cm(BeltevoTree refTreeWithNewAge) {
        int newAge = refTreeWithNewAge.getAge(); 
        int np = refTreeWithNewAge.getNumberOfYearsSincePlantation();
        double refDbh_cm = refTreeWithNewAge.getDbh();
        double refDbh_mm = refDbh_cm*10;
        // Once girth reaches the logging girth, the diameter is frozen and returned unchanged.
        if (refTreeWithNewAge.getGirth_mm() >= refTreeWithNewAge.getLoggingGirth())  return refTreeWithNewAge.getDbh();
        double newDbh_mm = 0;
        // One call adds one year of growth. Like the initial diameter, the initial slope holds up
        // to age measure1Age, so the diameter there is the first measure. Example: 3.85 cm plus
        // 9.63 mm gives 4.817 cm.
        if (newAge <= opt2_measure1Age) {
            newDbh_mm = refDbh_mm + opt2_initialSlope_mmYear;
        } else {
            newDbh_mm = refDbh_mm + opt2_mainSlope_mmYear;
        }
        double newDbh_cm = newDbh_mm/10;
        return newDbh_cm;
    }

    @Override
    public double getGrowingTimeHeight_m(BeltevoTree refTreeWithNewAgeAndNewDbh) { 
        int age = refTreeWithNewAgeAndNewDbh.getAge(); 
        int np = refTreeWithNewAgeAndNewDbh.getNumberOfYearsSincePlantation();
        double newDbh_cm = refTreeWithNewAgeAndNewDbh.getDbh();
        if (refTreeWithNewAgeAndNewDbh.getGirth_mm() >= refTreeWithNewAgeAndNewDbh.getLoggingGirth()) return refTreeWithNewAgeAndNewDbh.getHeight();
        double girth_mm = Tools.toGirth_mm(newDbh_cm);
        double newHeight_m = 2.5*girth_mm/100;
        newHeight_m = Math.max(newHeight_m, 1.3); 
        newHeight_m = Math.min(newHeight_m, species.heightMax); 
      

        return newHeight_m;
    }
 
    @Override
    public String getName() {
        // Name and description are looked up by key through Translator.
        return Translator.swap("BeltevoPreExistingTreeBunchOpt2.name") ;
    }
    @Override
    public String getDescription() {
        return Translator.swap("BeltevoPreExistingTreeBunchOpt2.description");
    }
     @Override
     public BeltevoTreeSpecies getSpecies() {
         return species;
     }

    @Override
    public String getUserVariety() {
        return userVariety;
    }

    @Override
    public String getUserVarietyType() {
        return userVarietyType;
    }

    @Override
    public String getNursery() {
        return nursery;
    }

    @Override
    public int getAge() {
        return age;
    }

    public String getCategory() {
        return "BELTEVO_CATEGORY_PRE_EXISTING_TREE";
    }

    public int getOpt2_measure1Age() {
        return opt2_measure1Age;
    }

    public double getOpt2_alpha() {
        return opt2_alpha;
    }

    public double getOpt2_beta() {
        return opt2_beta;
    }

    public double getOpt2_gamma() {
        return opt2_gamma;
    }

    public double getOpt2_slopeMean_mmYear() {
        return opt2_slopeMean_mmYear;
    }

    public double getOpt2_slopeSigma_mmYear() {
        return opt2_slopeSigma_mmYear;
    }

    public double getOpt2_slopeResidualSigma() {
        return opt2_slopeResidualSigma;
    }

    public BeltevoModel getModel() {
        return model;
    }
    
    @Override
    public JPanel getConfigPanel(BeltevoConfigPanelListener configPanelListener) {
        return new BeltevoPreExistingTreeBunchOpt2Selector(this, configPanelListener);
    }
    
    @Override
    public String toString() {
        return encode();
    }
 
}
