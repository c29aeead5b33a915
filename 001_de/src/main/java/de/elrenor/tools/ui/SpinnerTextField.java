/*
 * Shows an integer in a text field beside a stacked pair of arrow buttons and keeps it within an
 * inclusive minimum and maximum. Every change goes through setInt, which clamps and stores the
 * value, then rewrites the text only when it differs. Typing is checked on each caret move once
 * the current event has finished. Numbers inside the range are taken at once, text that does not
 * parse restores the last value, and numbers outside the range wait until focus is lost, where
 * they are clamped. The buttons step the value by one along the same path.
 */
package de.elrenor.tools.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * A text field for an integer value with two small buttons to increase
 * and decrease it. The value is kept between a minimum and a maximum.
 */
public class SpinnerTextField extends JPanel
{
    // ------------------------ Klassenkonstanten ------------------------
    
    private static final Insets BUTTON_INSETS = new Insets( 0,3,0,3 );
    
    
    // ------------------------ Eigenschaften ----------------------------
    
    private int       mValue;
	/**
	 * Inclusive bounds applied by setInt. mValue holds 0 and the field stays empty until setInt is
	 * first called.
	 */
	private int       mMinValue;
	private int       mMaxValue;
	private JTextField mNumberTF;
	private JButton    mIncreaseBt;
	private JButton    mDecreaseBt;
	
	
	// ------------------------ Konstruktoren ----------------------------
	
	public SpinnerTextField( int columns, int minValue, int maxValue )
	{
        super( new BorderLayout() );
        mMinValue = minValue;
        mMaxValue = maxValue;
        mNumberTF = new JTextField( columns );
        mNumberTF.addCaretListener( new CaretListener() {
        	    public void caretUpdate( CaretEvent evt ) {
        	        textFieldChanged();
        	    }
        } );
        // Losing focus settles whatever was typed. With range 10..99, a typed 5 becomes 10, and
        // text that does not parse, such as an empty field, is replaced by the last accepted
        // value.
        mNumberTF.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent evt ) {
                try {
                    setInt( Integer.parseInt( mNumberTF.getText() ) );
                } catch ( NumberFormatException exc ) {
                    setInt( getInt() );
                }
            }
        } );
        add( mNumberTF, BorderLayout.CENTER );
        JPanel buttonPn = new JPanel( new GridLayout(2,1) );
        add( buttonPn, BorderLayout.EAST );
        mIncreaseBt = new JButton( new ArrowIcon(true) );
        mIncreaseBt.setMargin( BUTTON_INSETS );
        mIncreaseBt.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                increase();
            }
        } );
        buttonPn.add( mIncreaseBt );
        mDecreaseBt = new JButton( new ArrowIcon(false) );
        mDecreaseBt.setMargin( BUTTON_INSETS );
        mDecreaseBt.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                decrease();
            }
        } );
        buttonPn.add( mDecreaseBt );        
    }
    
    
    // ----------------------- Eigenschaftsmethoden -----------------------

    /**
     * @invariants
     *  mMinValue <= value <= mMaxValue
     */
    public void setInt( int value )
    {
        // The minimum is applied before the maximum, so with range 0..10 an input of 15 becomes 10
        // and -3 becomes 0.
        value = Math.max( value, mMinValue );
        value = Math.min( value, mMaxValue );
        mValue = value;
        String asString = Integer.toString( value );
        // setText moves the caret and so triggers textFieldChanged again. Skipping equal text ends
        // that round after one extra parse instead of rewriting the field each time.
        if ( !mNumberTF.getText().equals(asString) )
            mNumberTF.setText( asString );
    }
    
    public int getInt()
    {
        return mValue;
    }

    
    /**
     * At the maximum the step is clamped back, so the value stays unchanged.
     */
    public void increase()
    {
        setInt( getInt() + 1 );
    }
    
    /**
     * At the minimum the step is clamped back, so the value stays unchanged.
     */
    public void decrease()
    {
        setInt( getInt() - 1 );
    }
    
    
    // ----------------------- private Methoden --------------------------
    
    private void textFieldChanged()
    {
        // Deferred with invokeLater, so the text is read and possibly rewritten after the caret
        // notification that triggered it has finished, not from inside the field's own listener
        // call.
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                try {
                    int value = Integer.parseInt( mNumberTF.getText() );
                    // Out-of-range input may still be incomplete; it is clamped when the field
                    // loses focus.
                    if ( value >= mMinValue && value <= mMaxValue )
                        setInt( value );
                } catch ( NumberFormatException exc ) {
                    // Empty text or a lone minus sign does not parse, so the field is set back to
                    // the last accepted value right away.
                    setInt( getInt() );
                }
            }            
        };
        SwingUtilities.invokeLater( runnable );
    }

    
    // ------------------------ private Klassen ---------------------------
    
    private class ArrowIcon implements Icon
    {
        private boolean mUp;
        
        public ArrowIcon( boolean up )
        {
            mUp = up;
        }

        /**
         * The arrow is 3 by 2 pixels: a single pixel in the middle column and a full three-pixel
         * row under or over it.
         */
        public int getIconHeight()
        {
            return 2;
        }

        public int getIconWidth()
        {
            return 3;
        }

        public void paintIcon( Component comp, Graphics grp, int x, int y )
        {
            grp.setColor( Color.black );
            // The up arrow puts the tip on the top row and the base below it. The down arrow swaps
            // the two rows.
            int lineY = mUp ? y : y+1;
            grp.drawLine( x+1, lineY, x+1, lineY );
            lineY = mUp ? y+1 : y;
            grp.drawLine( x, lineY, x+2, lineY );
        }
        
    }

}
