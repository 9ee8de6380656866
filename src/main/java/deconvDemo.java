import edu.asu.seismo.signals.invalid_data_exception;
import edu.asu.seismo.signals.min1d.fminLBFGS1d;
import edu.asu.seismo.signals.min1d.min_failed_exception;
import edu.asu.seismo.signals.oned.arraySelector1d;
import edu.asu.seismo.signals.oned.blurset;
import edu.asu.seismo.signals.oned.doubleSignal1d;
import edu.asu.seismo.signals.oned.doubleSignal1dfft;
import edu.asu.seismo.signals.oned.psf1d;
import edu.asu.seismo.signals.seismo.seismodata;
import edu.asu.seismo.signals.seismo.seismomarker;
import edu.asu.seismo.signals.size_mismatch_exception;
import edu.asu.seismo.signals.swing.Signal1dPlotter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jnt.Stopwatch;

/**
 * Gui for displaying the deconvolution of seismograms and IR
 */

public class deconvDemo implements Runnable {

    private blurset bs;// The  Data
    private fminLBFGS1d minf;  //The minimizer
    private fminLBFGS1d minh;  //The minimizer
    private Signal1dPlotter sp1, sp2, psf;  //The Graph Panels
    /**
     * Cleared by stop(), which ends the run() loop.
     */
    private boolean runs; //if minimizing iterativly if not stepwise 
    private JLabel parameters; //Label with current parameters
    private double lambdaf, lambdah;
    private JButton runButton, stopButton;
    private doubleSignal1dfft blurred; //the blurred Signal
    private doubleSignal1dfft f_hat_0; //convolution of delta with signal
    private double sigma;
    private psf1d h1; //gaussian PSF
    private final char mode='f'; //Mode which is used
    private seismodata d1;
    /**
     * Sample stride of the cut window, also used to scale marker positions.
     */
    private final int downscale=1;
    private double offset;
    private double window_size;
    private int window;
    private JComboBox chooseDirection;
    private JComboBox chooseFile;
    private JSlider slider_f, slider_h;

    /**
     * Number of minimizer steps done per call of step().
     */
    private final int steps=10;
    private double timer; //current time spent with minimizing
    private int iter; //Current number of iterations
    
    private boolean mf;//which method (f: H fixed)
    private int sw; //window size 
    
    private void buildTestProblem1(String filename,String dir) 
    														throws invalid_data_exception, size_mismatch_exception {
    	offset=0;
    	window_size=0;
    	//Read in seismogram data
    	
    	d1=new seismodata();
    	try {
    		d1.loadStationASCIIData("data/"+filename);
    	} catch (IOException e) {
    		System.out.println("loading "+filename+" faild.");
    		// A failed load ends the program, including when a file is chosen from the combo box.
    		System.exit(1);
    	}
    	// The window starts 15 time units before the SKS arrival, measured from the start of the
    	// recording, so the plotted markers must later be shifted back by this offset.
    	offset=d1.getMarker("SKS").getTime()-15-d1.getStartTime();
    	window_size=160; 
    	doubleSignal1dfft g1fft; //original signal

    	// Any direction other than "Tc" selects the radial component.
    	if (dir.equals("Tc")) {
    		//Use Transverse component
    		if (window_size==0)
    			window=(d1.getTcData().getLength()-1);
    		else
    			window=d1.getTimeScale().io2d(d1.getStartTime()+window_size); //end-point of signal

    		// The selector runs from the window start to window samples later, with a stride of
    		// downscale.
    		g1fft=new doubleSignal1dfft(d1.getTcData().subSignal(
    				new arraySelector1d(d1.getTimeScale().io2d(offset+d1.getStartTime()),
    						d1.getTimeScale().io2d(offset+d1.getStartTime())+window,downscale))
    		);
    	} else {
    		//Use Radial component
    		if (window_size==0)
    			window=(d1.getTcData().getLength()-1);
    		else
    			window=d1.getTimeScale().io2d(d1.getStartTime()+window_size); //end-point of signal

    		g1fft=new doubleSignal1dfft(d1.getRcData().subSignal(
    				new arraySelector1d(d1.getTimeScale().io2d(offset+d1.getStartTime()),
    						d1.getTimeScale().io2d(offset+d1.getStartTime())+window,downscale))
    		);
    	}
    	// Scales the cut signal so its largest absolute sample becomes 1. For example, max 3 and
    	// min -5 give a factor of 0.2, which yields the range [-1, 0.6].
    	g1fft.mult(1/Math.max(Math.abs(g1fft.getMaxValue()),Math.abs(g1fft.getMinValue())));


    	//create deltafunction
    	int n=512;
    	psf1d delta=psf1d.delta(n);

    	//create gaussian h to recover
    	sigma=0.18;
    	h1=psf1d.gauss(n, sigma);

    	doubleSignal1dfft g1=new doubleSignal1dfft(g1fft);

    	//The deltafunction convolved with signal g (result: f_hat)
    	f_hat_0=doubleSignal1dfft.conv(g1, new doubleSignal1dfft(delta), 'f');

    	System.out.println("mode: "+mode);

    	// Arguments are the original signal g1, the initial f estimate and the Gaussian PSF h1.
    	bs=new blurset(g1,f_hat_0,new doubleSignal1dfft(h1));//g1 is original signal,h1 is gauss


    	//manual set the parameters
    	bs.setLambdaf(0.1);
    	bs.setNormf(1);
    	bs.setLambdah(1e6);
    	bs.setNormh(2);

    	//Initial guess
    	bs.getH_hat().assign(new doubleSignal1d(h1)); //Initial guess of h is h


    	//Initial guess of f is f_hat_0
    	bs.getF_hat().assign(f_hat_0);

    	//The minimizers
    	minf=new fminLBFGS1d(bs.getJf(),bs.getF_hat(),1e-4,5); //the minimizer for f
    	minh=new fminLBFGS1d(bs.getJh(),bs.getH_hat(),1e-4,5); //the minimizer for h

    	//the blurred signal
    	blurred=doubleSignal1dfft.conv(g1,new doubleSignal1dfft(delta),'f');
    	
    	mf=true; 
    	sw=140;
    }

    

    public void loadProblem() {
	    String file=(String) chooseFile.getSelectedItem();
	    String dir=(String) chooseDirection.getSelectedItem();
	    try {
            buildTestProblem1(file,dir);
            buildGraphs();
            // The sliders follow the reset parameters, and their listeners update the label.
            slider_f.setValue((int)((Math.log(bs.getLambdaf())/Math.log(10)/4+1)*1000));
            slider_h.setValue((int)(sigma*1000));
        } catch (invalid_data_exception e) {
            e.printStackTrace(); 
        } catch (size_mismatch_exception e) {
            e.printStackTrace();
        }
	    sp1.repaint(0,0,0,sp1.getWidth(),sp1.getHeight());
        sp2.repaint(0,0,0,sp2.getWidth(),sp2.getHeight());
        psf.repaint(0,0,0,psf.getWidth(),psf.getHeight());
	}
    /**
     * One iteration in the chosen multiscale minimization.
     * <p>
     */

    public void step() { 
        try {
            //The stopwatch for measuring the Times
            Stopwatch stopwatch=new Stopwatch();
            stopwatch.start();
            // Every call starts in f mode. The toggle in the else branch only lasts until the next
            // call.
            mf=true; //should always start with f

            // Steps only if the minimizer for the current mode has not reached its minimum.
            if( (!minf.isMin() && mf) || (!minh.isMin() && !mf) ) {
                //If min is not reached a step is done
                stopwatch.start();
                try {
                    if(mf) {  //Only do min in f
                        for(int i=0;i<steps;i++)
                            minf.step();
                    } else {  //Only do min in h
                        for(int i=0;i<steps;i++) {
                            // h is normalized before every h step, not only once.
                            bs.getH_hat().normalizeS();
                            minh.step();
                        }
                    }
                } catch(min_failed_exception e) {
                    //If there are problems with minimizing checkGrad is called
                    System.out.print("Linesearch faild, checking gradient...");
                    // On a failed line search the loop stops early, and only the gradient of Jf is
                    // checked.
                    System.out.println( ":"+bs.getJf().checkGrad());
                }
                // iter grows by steps even when the loop stopped early.
                iter+=steps;
                stopwatch.stop();
                timer+=stopwatch.read();
                System.out.println(
                        "Jf="+bs.getJf().getF()+
                        " ||g_ftd||_2= "+bs.getJf().getGradFTDnorm()+
                        " ||g_reg||_2= "+bs.getLambdaf()*bs.getJf().getGradREGnorm()+
                        " time= "+(stopwatch.read()/steps));
                sp1.repaint(0,0,0,sp1.getWidth(),sp1.getHeight());
                sp2.repaint(0,0,0,sp2.getWidth(),sp2.getHeight());
                psf.repaint(0,0,0,psf.getWidth(),psf.getHeight());
            } else {
                mf=(!mf); //alternate between minimizing f and h

                // sw is set here but never read in this file.
                if(mf)
                    sw=70;
                if(!mf)
                    sw=16;

                // Ending the automatic run here also re-enables the run button.
                stop();
                System.out.println("min reached."+
                        " time="+timer+
                        " iterations="+iter);
            }
        } catch (invalid_data_exception e) {
            e.printStackTrace(); 
        } catch (size_mismatch_exception e) {
            e.printStackTrace();
        }

    }

    /**
     * While runs is true, each call does one step() and queues itself again on the event dispatch
     * thread. Button events such as stop are processed between steps, and the loop ends at the
     * first run() after stop() clears runs.
     */
    public void run() {
        if(runs) {
            step();
            //Run the rest of the code (the minimizer) in the event dispatch thread 
            SwingUtilities.invokeLater(this);
        }
    }

    /**
     * This method grabs and formats the right parameters in a string and returns them.
     * 
     * @return String with parameters
     */
    public String getParametersAsString() {
            return "lambda_f= "+bs.getLambdaf()+"; "+
            "sigma= "+sigma;
        
    }

    public void start() {
        //The minimization should start.
        runs=true;
        runButton.setEnabled(false);
        stopButton.setEnabled(true);
        //Reset Timer and iterations
        timer=0.0;
        iter=0;
        run();
    }

    public void stop() {
        //Stop the minimization
        runs=false;
        //Button en/disable
        runButton.setEnabled(true);
        stopButton.setEnabled(false);
    }
    public String[] makeFileList()  { //return a String Array of the names of the available stations
        File f = new File("data");
        String[] fileList = f.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".Rc.header");
            } });  //gets all files in ./data ending with .Rc.header
        for(int i=0; i<fileList.length; i++)
            fileList[i]=fileList[i].split(".Rc.header")[0];
        // After sorting, the first entry is the alphabetically first station, and buildUI loads it
        // at startup.
        Arrays.sort(fileList);
        return fileList;
    }
    /**
     *Build the graphics using the data in the blurset bs etc.
     */
    private void buildGraphs() {

        //display everything all the time

        sp1.clf();
        sp1.addSignal(Color.BLUE,bs.getF_hat());
        sp1.addSignal(Color.BLACK,blurred);

        sp2.clf();
        sp2.addSignal(Color.BLUE,bs.getG_hat());
        sp2.addSignal(Color.BLACK, bs.get_blurred());

        psf.clf();
        psf.addSignal(Color.BLUE, bs.getH_hat());

        sp2.addMarker(100, "100 points");
        // Places a marker at the sample index 60 time units after the recording start.
        sp2.addMarker((int) d1.getTimeScale().o2d(d1.getStartTime() + 60) / downscale,
                "start +1 minute");
        
        for (int i = 0; i < d1.getMarkerNum(); i++) {
            seismomarker sm = d1.getMarker(i);
            // Marker times are moved by the window offset so they line up with the cut signal, not
            // the full recording.
            sp2.addMarker((int) d1.getTimeScale().o2d(sm.getTime() - offset) / downscale, sm.getName());
        }

        // This local offset is half the PSF length and shadows the field. The f plot is shifted by
        // it, while this.offset below still means the window start.
        int offset = bs.getH_hat().getLength() / 2;
        sp1.addMarker(100, "100 points");
        sp1.addMarker((int) d1.getTimeScale().o2d(d1.getStartTime() + 60)
                / downscale + offset, "start +1 minute");
        for (int i = 0; i < d1.getMarkerNum(); i++) {
            seismomarker sm = d1.getMarker(i);
            sp1.addMarker((int) d1.getTimeScale().o2d(sm.getTime() - this.offset) /
                    downscale + offset, sm.getName());
        }


    }
    private void buildUI(Container cp) {
        try {
        	//create a list of available seismograms
            String[] fl=makeFileList();
            chooseFile=new JComboBox(fl);
        //create a test problem
        	buildTestProblem1(fl[0],"Rc");
        //create the 3 graph panels
            sp1=new Signal1dPlotter();
            sp2=new Signal1dPlotter();
            psf=new Signal1dPlotter();
            buildGraphs();
        //combo box for the component direction
            String[] dl={"Rc","Tc"};
            chooseDirection=new JComboBox(dl);
            
            psf.setPreferredSize(new Dimension(200,200));
            System.out.println("blurred.length()=" + bs.get_blurred().getLength());
            System.out.println("G_hat.length()=" + bs.getG_hat().getLength());

            //create an empty border around an empty panel with size 10px,10px,10px,10px
            JPanel empty = new JPanel();
            empty.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            JPanel controls=new JPanel();
            controls.setLayout(new GridLayout(1,0));
            //Buttons
            JButton restart=new JButton("restart");
            JButton step=new JButton("step");
            runButton=new JButton("run");
            stopButton=new JButton("stop");
            JButton exit=new JButton("Exit");
            //Sliders for lambda_f and sigma
            //slider_h sets sigma of the gaussian h in [0, 0.5]
            double lf=Math.log(bs.getLambdaf())/Math.log(10)/4;
            //Slider_f ranges from 10^-4 to 10^4 (logarithmic), starting at the current lambda_f
            slider_f=new JSlider(SwingConstants.HORIZONTAL,0,2000,(int)((lf+1)*1000)); 
            // sigma=0.18 gives a value of 180. The 0..500 range maps to sigma from 0 to 0.5.
            slider_h=new JSlider(SwingConstants.HORIZONTAL,0,500,(int)(sigma*1000));
            //Event-Listeners for controls
            restart.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Resets the f minimizer to f_hat_0. Exceptions are dropped, so a failed
                        // restart leaves the old state.
                        minf.start(f_hat_0);
                    }  catch (invalid_data_exception ex) {
                    }  catch (size_mismatch_exception ex) {
                    	
                    }
                    sp1.repaint(0,0,0,sp1.getWidth(),sp1.getHeight());
                    sp2.repaint(0,0,0,sp2.getWidth(),sp2.getHeight());

                }
            });
            step.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    step();
                }
            });
            runButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    start();
                }
            });
            stopButton.setEnabled(false);
            stopButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    stop();
                }
            });
            exit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    System.exit(0);
                }
            });
            chooseFile.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Stopping first ensures that a queued run() sees runs==false and does not
                    // step the problem being replaced.
                    stop();
                    loadProblem();
                }
            });
            chooseDirection.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    stop();
                    loadProblem();
                }
            });
            //adjust lambda_f logarithmically on slider
            slider_f.addChangeListener(new ChangeListener() { 
                public void stateChanged(ChangeEvent e) {
                    try {
                        // This inverts the mapping used when the slider was built. For example, a
                        // value of 750 gives lf=-0.25, so lambda_f=10^(4*-0.25)=0.1.
                        double lf=slider_f.getValue()/1000.0-1.0;
                        bs.setLambdaf(Math.exp(4*lf*Math.log(10)));
                        // Changing lambda_f changes the objective, so the f minimizer is restarted
                        // rather than continued.
                        minf.restart();
                    } catch (invalid_data_exception ex) {
                    } catch (size_mismatch_exception ex) {
                    }
                    parameters.setText(getParametersAsString());
                }
            });
            //declare slider_h behaviour
            slider_h.addChangeListener(new ChangeListener() { 
                public void stateChanged(ChangeEvent e) {
                    try {
                        sigma=slider_h.getValue()/1000.0;
                        // gaussHere changes h1 in place, and the following line copies it into
                        // H_hat.
                        h1.gaussHere(sigma);
                        bs.getH_hat().assign(new doubleSignal1d(h1)); //assign h1 to h
                        minf.restart(); //restarts the minimizer for f
                    }  catch (invalid_data_exception ex) {
                    }  catch (size_mismatch_exception ex) {
                    }
                    parameters.setText(getParametersAsString());
                    sp1.repaint(0,0,0,sp1.getWidth(),sp1.getHeight());
                    sp2.repaint(0,0,0,sp2.getWidth(),sp2.getHeight());
                    psf.repaint(0,0,0,psf.getWidth(),psf.getHeight());
                }
            });

            // Add all controls to a JPanel for them
            controls.add(chooseFile);
            controls.add(chooseDirection);
            controls.add(restart);
            controls.add(step);
            controls.add(runButton);
            controls.add(stopButton);
            controls.add(exit);
            //Displays parameters for convoling
            JPanel paramsPanel=new JPanel();
            paramsPanel.setLayout(new GridLayout(1,0));
            parameters=new JLabel(getParametersAsString());
            paramsPanel.add(parameters);
            //Collecting all sliders
            JPanel sliders=new JPanel();
            sliders.setLayout(new GridLayout(1,0));
            sliders.add(slider_f);
            sliders.add(slider_h);
            //SignalPanels embedding in the container
            JPanel signalPanel=new JPanel();
            signalPanel.setLayout(new GridLayout(0,1));
            signalPanel.add(sp1);
            signalPanel.add(sp2);
            //Embedding of the deconv and the h in a new pane.
            JPanel deconvPanel=new JPanel();
            deconvPanel.setLayout(new BorderLayout());
            deconvPanel.add(signalPanel,BorderLayout.CENTER);
            deconvPanel.add(psf,BorderLayout.LINE_END);
            //Collecting all controls in one container
            JPanel south=new JPanel();
            south.setLayout(new GridLayout(0,1));
            south.add(sliders);
            south.add(paramsPanel);
            south.add(controls);

            cp.setLayout(new BorderLayout());
            cp.add(deconvPanel,BorderLayout.CENTER);
            cp.add(south,BorderLayout.PAGE_END);
        } catch (invalid_data_exception e) {
            System.out.println("Invalid Data ");
            e.printStackTrace();
            System.exit(1);
        } catch (size_mismatch_exception e) {
            System.out.println("Size Mismatch");
            e.printStackTrace();
            System.exit(1);
        }
    }

    
    private  static void createAndShowGUI() {
        //Create and set up the window.
        JFrame frame = new JFrame("deconvDemo");
        // Closing the window ends the program.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Add content to the window.
        deconvDemo demo=new deconvDemo();
        demo.buildUI(frame.getContentPane());

        //Display the window.

        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String[] args) throws invalid_data_exception, size_mismatch_exception {

        //Schedule a job for the event dispatch thread:
        //creating and showing this application's GUI.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }
}
