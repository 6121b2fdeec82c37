package poker;

/**
 * One playing card. Its text is the rank then the suit, for example "Ah", "Td" or "2c".
 */
public class Card {
   public static final String RANKS = "23456789TJQKA";
   public static final String SUITS = "cdhs";
   
   // rank 0 (two) to 12 (ace), suit 0 to 3 in the order of SUITS
   private final int rank, suit;
   
   public Card(int rank, int suit) {
      this.rank = rank;
      this.suit = suit;
   }
   
   public Card(String text) {
      this(RANKS.indexOf(text.charAt(0)), SUITS.indexOf(text.charAt(1)));
   }
   
   public int getRank() {
      return rank;
   }
   
   public int getSuit() {
      return suit;
   }
   
   // 0 to 51, each card its own number
   public int getIndex() {
      return suit*13 + rank;
   }
   
   public String toString() {
      return "" + RANKS.charAt(rank) + SUITS.charAt(suit);
   }
}
