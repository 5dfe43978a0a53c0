/*
 * Range of positions [Start, End], inclusive at both ends, with an optional register name and a
 * persist flag.
 */
package MidaNix;

public class Interval {
    
        public int    Start ;
        public int    End;
        /**
         * The empty string means no register has been assigned (see RegisterDefined).
         */
        public String Register="";
        protected boolean persist;
        
        Interval(int start, int end) {
            Start = start;
            End   = end;
            persist=false;
        }
        
        
        public int getStart() {
            return Start;
        }

        public void setStart(int Start) {
            this.Start = Start;
        }

        public int getEnd() {
            return End;
        }

        public void setEnd(int End) {
            this.End = End;
        }

        public String getRegister() {
            return Register;
        }

        public void setRegister(String Register) {
            this.Register = Register;
        }

        /**
         * Still live at any position up to End, including positions before Start.
         */
        boolean Alive(int position) {
            return position<=End;
        }

        void Close(int position) {
            End = position;
        }

        @Override
        public String toString() {
            return "["+Start+", "+End+", "+Register+"]";
        }

        public boolean Inside(int i) {
            return Start<=i && i<=End;
        }

        public boolean RegisterDefined() {
            return !Register.equals("");            
        }

        public boolean Persist() {
            return  persist;
        }

        /**
         * Sets the flag and returns the new value.
         */
        public boolean Persist(boolean p) {
            return  persist=p;
        }
}
