/*
 * Update listener contract plus a State holder pairing an owner with data.
 */
package app.drone;

public interface StateListener
{
  void updateWith(State data);
  void update();

  public final class State {
    private Owner owner;
    public StateData data;

    public State() {}
    State(Owner owner, StateData data) {
      this.owner = owner;
      this.data = data;
    }
  }
}
