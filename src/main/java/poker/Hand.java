package poker;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An ordered set of cards. Its text is the cards separated by spaces, for example "Ah Kd 2c".
 */
public class Hand {
   private Vector cards = new Vector();
   
   public Hand() {
   }
   
   public Hand(String text) {
      StringTokenizer st = new StringTokenizer(text, " ");
      while (st.hasMoreTokens())
         addCard(new Card(st.nextToken()));
   }
   
   public Hand(Hand h) {
      cards.addAll(h.cards);
   }
   
   public void addCard(Card c) {
      cards.addElement(c);
   }
   
   // cards are counted from 1
   public Card getCard(int i) {
      return (Card) cards.elementAt(i-1);
   }
   
   public int size() {
      return cards.size();
   }
   
   public String toString() {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < cards.size(); i++)
         sb.append(i == 0 ? "" : " ").append(cards.elementAt(i));
      return sb.toString();
   }
}
